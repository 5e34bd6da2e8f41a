// Stand-in for MineColonies (com.minecolonies.api.colony.workorders.WorkOrderType): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.workorders;

/** Kind of a construction work order. */
public enum WorkOrderType
{
    BUILD,
    UPGRADE,
    REPAIR,
    REMOVE
}
