// Stand-in for MineColonies (colony-founding payload minecolonies:get_colony_info): plain replacement for the stand-in host.
// The mod reads the private field pos by reflection: keep its name.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.AbstractServerPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks whether a colony can be founded at a town hall; the stock handler answers owners of a colony with nothing. */
public class GetColonyInfoMessage extends AbstractServerPlayMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("minecolonies", "get_colony_info", GetColonyInfoMessage::new);

    private final BlockPos pos;

    public GetColonyInfoMessage(final BlockPos pos)
    {
        super(TYPE);
        this.pos = pos;
    }

    protected GetColonyInfoMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.pos = buf.readBlockPos();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeBlockPos(pos);
    }

    @Override
    protected void onExecute(final IPayloadContext context, final ServerPlayer player)
    {
        final IColonyManager manager = IColonyManager.getInstance();
        if (manager.getIColonyByOwner(player.level(), player) != null)
        {
            return;
        }
        final IColony closest = manager.getClosestColony(player.level(), pos);
        new OpenColonyFoundingCovenantMessage(
            closest == null ? "" : closest.getName(),
            closest == null ? Integer.MAX_VALUE : (int) Math.sqrt(closest.getCenter().distSqr(pos)),
            pos).sendToPlayer(player);
    }
}
