// Stand-in for MineColonies (com.minecolonies.api.colony.permissions.Action): plain replacement for the stand-in host; only what the host's messages ask.
package com.minecolonies.api.colony.permissions;

/** Something a player may or may not do in a colony. */
public enum Action
{
    /** Change a hut: its settings, recipes, modules and build orders. */
    MANAGE_HUTS
}
