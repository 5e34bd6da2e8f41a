// Stand-in for MineColonies (core server-side citizen interaction base): plain replacement for the stand-in host.
package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.interactionhandling.IChatPriority;
import com.minecolonies.api.colony.interactionhandling.IInteractionResponseHandler;
import net.minecraft.network.chat.Component;

/** An inquiry a citizen shows the player, with its priority. */
public abstract class ServerCitizenInteraction implements IInteractionResponseHandler
{
    private final Component inquiry;
    private final IChatPriority priority;

    protected ServerCitizenInteraction(final Component inquiry, final IChatPriority priority)
    {
        this.inquiry = inquiry;
        this.priority = priority;
    }

    @Override
    public Component getInquiry()
    {
        return inquiry;
    }

    @Override
    public IChatPriority getPriority()
    {
        return priority;
    }

    /** Whether the interaction still applies to the citizen. */
    public boolean isValid(final ICitizenData citizen)
    {
        return true;
    }
}
