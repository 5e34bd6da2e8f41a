// Stand-in for MineColonies (com.minecolonies.api.eventbus.events.colony.buildings.AbstractBuildingModEvent): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus.events.colony.buildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.eventbus.events.colony.AbstractColonyModEvent;

/** An event about a building. */
public abstract class AbstractBuildingModEvent extends AbstractColonyModEvent
{
    private final IBuilding building;

    protected AbstractBuildingModEvent(final IBuilding building)
    {
        super(building.getColony());
        this.building = building;
    }

    public IBuilding getBuilding()
    {
        return building;
    }
}
