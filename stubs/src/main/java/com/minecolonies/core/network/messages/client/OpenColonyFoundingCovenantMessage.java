// Stand-in for MineColonies (com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.client;

import com.ldtteam.common.network.PlayMessageType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Offers to found a colony at a town hall (nearest colony name and distance). */
public class OpenColonyFoundingCovenantMessage extends AbstractTownHallOfferMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forClient("minecolonies", "open_colony_founding_covenant", OpenColonyFoundingCovenantMessage::new);

    public OpenColonyFoundingCovenantMessage(final String closestColonyName, final int closestDistance, final BlockPos townHall)
    {
        super(TYPE, closestColonyName, closestDistance, townHall);
    }

    protected OpenColonyFoundingCovenantMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
    }
}
