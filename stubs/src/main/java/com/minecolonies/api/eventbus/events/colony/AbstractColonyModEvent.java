// Stand-in for MineColonies (com.minecolonies.api.eventbus.events.colony.AbstractColonyModEvent): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus.events.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.eventbus.events.AbstractModEventImpl;

/** An event about a colony. */
public abstract class AbstractColonyModEvent extends AbstractModEventImpl
{
    private final IColony colony;

    protected AbstractColonyModEvent(final IColony colony)
    {
        this.colony = colony;
    }

    public IColony getColony()
    {
        return colony;
    }
}
