// Stand-in for MineColonies (com.minecolonies.core.network.messages.client.OpenReactivateColonyMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.client;

import com.ldtteam.common.network.PlayMessageType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Offers to reactivate a deactivated town hall (nearest colony name and distance). */
public class OpenReactivateColonyMessage extends AbstractTownHallOfferMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forClient("minecolonies", "open_reactivate_colony", OpenReactivateColonyMessage::new);

    public OpenReactivateColonyMessage(final String closestColonyName, final int closestDistance, final BlockPos townHall)
    {
        super(TYPE, closestColonyName, closestDistance, townHall);
    }

    protected OpenReactivateColonyMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
    }
}
