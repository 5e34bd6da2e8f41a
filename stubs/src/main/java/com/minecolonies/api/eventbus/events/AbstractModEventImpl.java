// Stand-in for MineColonies (com.minecolonies.api.eventbus.events.AbstractModEventImpl): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus.events;

import com.minecolonies.api.eventbus.IModEvent;

import java.util.UUID;

/** Base of the host's events: each has its own id. */
public abstract class AbstractModEventImpl implements IModEvent
{
    private final UUID eventId = UUID.randomUUID();

    public UUID getEventId()
    {
        return eventId;
    }
}
