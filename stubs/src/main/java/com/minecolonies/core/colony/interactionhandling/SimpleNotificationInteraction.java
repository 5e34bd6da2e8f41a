// Stand-in for MineColonies (com.minecolonies.core.colony.interactionhandling.SimpleNotificationInteraction): plain replacement for the stand-in host.
package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.interactionhandling.IChatPriority;
import net.minecraft.network.chat.Component;

/** A notification the player only acknowledges. */
public class SimpleNotificationInteraction extends ServerCitizenInteraction
{
    public SimpleNotificationInteraction(final Component inquiry, final IChatPriority priority)
    {
        super(inquiry, priority);
    }
}
