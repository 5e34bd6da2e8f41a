// Stand-in helper for the MineColonies stand-in (com.minecolonies.core.network.messages.client): the shared part of the town hall offer messages (OpenColonyFoundingCovenantMessage, OpenReactivateColonyMessage); no host counterpart.
package com.minecolonies.core.network.messages.client;

import com.ldtteam.common.network.AbstractClientPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A client message offering something at a town hall, with the nearest colony's name and distance. */
public abstract class AbstractTownHallOfferMessage extends AbstractClientPlayMessage
{
    private final String closestColonyName;
    private final int closestDistance;
    private final BlockPos townHall;

    protected AbstractTownHallOfferMessage(final PlayMessageType<?> type, final String closestColonyName, final int closestDistance, final BlockPos townHall)
    {
        super(type);
        this.closestColonyName = closestColonyName;
        this.closestDistance = closestDistance;
        this.townHall = townHall;
    }

    protected AbstractTownHallOfferMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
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
