// Stand-in for MineColonies (com.minecolonies.core.colony.workorders.AbstractWorkOrder): plain replacement for the stand-in host.
package com.minecolonies.core.colony.workorders;

import com.minecolonies.api.colony.workorders.IWorkOrder;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import net.minecraft.core.BlockPos;

/** A builder's work order: what to do (build, upgrade, repair, remove) at which building and level. */
public abstract class AbstractWorkOrder implements IWorkOrder
{
    private final WorkOrderType workOrderType;
    private final BlockPos location;
    private final int targetLevel;

    protected AbstractWorkOrder(final WorkOrderType workOrderType, final BlockPos location, final int targetLevel)
    {
        this.workOrderType = workOrderType;
        this.location = location;
        this.targetLevel = targetLevel;
    }

    @Override
    public WorkOrderType getWorkOrderType()
    {
        return workOrderType;
    }

    public BlockPos getLocation()
    {
        return location;
    }

    public int getTargetLevel()
    {
        return targetLevel;
    }
}
