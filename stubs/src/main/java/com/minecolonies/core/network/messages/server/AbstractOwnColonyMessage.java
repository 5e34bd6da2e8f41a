// Stand-in helper for the MineColonies stand-in (com.minecolonies.core.network.messages.server): the shared part of ColonyAbandonOwnMessage and ColonyDeleteOwnMessage; no host counterpart.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.AbstractServerPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.util.MessageUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A message acting on the sender's own colony in its dimension; tells the sender when it owns none there. */
public abstract class AbstractOwnColonyMessage extends AbstractServerPlayMessage
{
    protected AbstractOwnColonyMessage(final PlayMessageType<?> type)
    {
        super(type);
    }

    protected AbstractOwnColonyMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
    }

    @Override
    protected final void onExecute(final IPayloadContext context, final ServerPlayer player)
    {
        final IColony colony = IColonyManager.getInstance().getIColonyByOwner(player.level(), player);
        if (colony == null)
        {
            MessageUtils.format("com.minecolonies.coremod.colony.notfound").sendTo(player);
            return;
        }
        onOwnColony(player, colony);
    }

    /** Acts on the sender's colony. */
    protected abstract void onOwnColony(ServerPlayer player, IColony colony);
}
