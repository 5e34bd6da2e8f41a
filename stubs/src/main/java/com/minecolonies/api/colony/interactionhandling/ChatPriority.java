// Stand-in for MineColonies (com.minecolonies.api.colony.interactionhandling.ChatPriority): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.interactionhandling;

/** The standard interaction priorities, lowest first. */
public enum ChatPriority implements IChatPriority
{
    HIDDEN,
    PENDING,
    CHITCHAT,
    IMPORTANT,
    BLOCKING;

    @Override
    public int getPriority()
    {
        return ordinal();
    }
}
