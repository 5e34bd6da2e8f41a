// Stand-in for MineColonies (colony payload minecolonies:colony_delete_own): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.util.MessageUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Deletes the sender's colony in its dimension. */
public class ColonyDeleteOwnMessage extends AbstractOwnColonyMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("minecolonies", "colony_delete_own", ColonyDeleteOwnMessage::new);

    public ColonyDeleteOwnMessage()
    {
        super(TYPE);
    }

    protected ColonyDeleteOwnMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
    }

    @Override
    protected void onOwnColony(final ServerPlayer player, final IColony colony)
    {
        IColonyManager.getInstance().deleteColonyByDimension(colony.getID(), false, colony.getDimension());
        MessageUtils.format("com.minecolonies.core.gui.colony.destroy.success").sendTo(player);
    }
}
