// Stand-in for MineColonies (com.minecolonies.api.eventbus.events.colony.buildings.BuildingConstructionModEvent): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus.events.colony.buildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.IWorkOrder;

/** Posted when a work order on a building (build, upgrade, repair, removal) was completed. */
public class BuildingConstructionModEvent extends AbstractBuildingModEvent
{
    private final IWorkOrder workOrder;

    public BuildingConstructionModEvent(final IBuilding building, final IWorkOrder workOrder)
    {
        super(building);
        this.workOrder = workOrder;
    }

    public IWorkOrder getWorkOrder()
    {
        return workOrder;
    }
}
