// Stand-in for MineColonies (colony payload minecolonies:colony_abandon_own): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.util.MessageUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Abandons the sender's colony in its dimension (the owner stays as officer). */
public class ColonyAbandonOwnMessage extends AbstractOwnColonyMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("minecolonies", "colony_abandon_own", ColonyAbandonOwnMessage::new);

    public ColonyAbandonOwnMessage()
    {
        super(TYPE);
    }

    protected ColonyAbandonOwnMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
    }

    @Override
    protected void onOwnColony(final ServerPlayer player, final IColony colony)
    {
        colony.getPermissions().setOwnerAbandoned();
        colony.getPermissions().addPlayer(player.getGameProfile(), colony.getPermissions().getRankOfficer());
        MessageUtils.format("com.minecolonies.core.gui.colony.abandon.success").sendTo(player);
    }
}
