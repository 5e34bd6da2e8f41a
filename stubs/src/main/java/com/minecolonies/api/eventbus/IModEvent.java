// Stand-in for MineColonies (com.minecolonies.api.eventbus.IModEvent): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus;

/** An event of the host's own event bus. */
public interface IModEvent
{
}
