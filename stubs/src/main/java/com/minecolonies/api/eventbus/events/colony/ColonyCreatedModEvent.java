// Stand-in for MineColonies (com.minecolonies.api.eventbus.events.colony.ColonyCreatedModEvent): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus.events.colony;

import com.minecolonies.api.colony.IColony;

/** Posted after a colony was founded. */
public class ColonyCreatedModEvent extends AbstractColonyModEvent
{
    public ColonyCreatedModEvent(final IColony colony)
    {
        super(colony);
    }
}
