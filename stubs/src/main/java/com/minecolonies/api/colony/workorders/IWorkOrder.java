// Stand-in for MineColonies (com.minecolonies.api.colony.workorders.IWorkOrder): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.workorders;

/** A construction work order. */
public interface IWorkOrder
{
    WorkOrderType getWorkOrderType();
}
