// Stand-in for MineColonies (colony payload minecolonies:colony_abandon_own): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.AbstractServerPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.util.MessageUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Abandons the sender's colony in its dimension (the owner stays as officer). */
public class ColonyAbandonOwnMessage extends AbstractServerPlayMessage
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
    protected void onExecute(final IPayloadContext context, final ServerPlayer player)
    {
        final IColony colony = IColonyManager.getInstance().getIColonyByOwner(player.level(), player);
        if (colony == null)
        {
            MessageUtils.format("com.minecolonies.coremod.colony.notfound").sendTo(player);
            return;
        }
        colony.getPermissions().setOwnerAbandoned();
        colony.getPermissions().addPlayer(player.getGameProfile(), colony.getPermissions().getRankOfficer());
        MessageUtils.format("com.minecolonies.core.gui.colony.abandon.success").sendTo(player);
    }
}
