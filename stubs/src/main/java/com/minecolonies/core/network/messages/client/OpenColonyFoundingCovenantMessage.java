// Stand-in for MineColonies (com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.client;

import com.ldtteam.common.network.AbstractClientPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Offers to found a colony at a town hall (nearest colony name and distance). */
public class OpenColonyFoundingCovenantMessage extends AbstractClientPlayMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forClient("minecolonies", "open_colony_founding_covenant", OpenColonyFoundingCovenantMessage::new);

    private final String closestColonyName;
    private final int closestDistance;
    private final BlockPos townHall;

    public OpenColonyFoundingCovenantMessage(final String closestColonyName, final int closestDistance, final BlockPos townHall)
    {
        super(TYPE);
        this.closestColonyName = closestColonyName;
        this.closestDistance = closestDistance;
        this.townHall = townHall;
    }

    protected OpenColonyFoundingCovenantMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.closestColonyName = buf.readUtf();
        this.closestDistance = buf.readInt();
        this.townHall = buf.readBlockPos();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeUtf(closestColonyName);
        buf.writeInt(closestDistance);
        buf.writeBlockPos(townHall);
    }

    public String getClosestColonyName()
    {
        return closestColonyName;
    }

    public int getClosestDistance()
    {
        return closestDistance;
    }

    public BlockPos getTownHall()
    {
        return townHall;
    }

    /** Opens the window on the client (the stand-in host has no client screens). */
    @Override
    protected void onExecute(final IPayloadContext context, final Player player)
    {
    }
}
