// Stand-in for MineColonies (com.minecolonies.api.colony.interactionhandling.IChatPriority): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.interactionhandling;

/** Priority of a citizen interaction. */
public interface IChatPriority
{
    int getPriority();
}
