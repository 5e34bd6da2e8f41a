// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

/** Base of building modules: holds the building, the producer and the dirty flag. */
public abstract class AbstractBuildingModule implements IBuildingModule
{
    protected IBuilding building;
    private BuildingEntry.ModuleProducer<?, ?> producer;
    private boolean isDirty = false;

    public AbstractBuildingModule()
    {
    }

    @Override
    public IBuilding getBuilding()
    {
        return building;
    }

    @Override
    public IBuildingModule setBuilding(final IBuilding building)
    {
        this.building = building;
        return this;
    }

    @Override
    public BuildingEntry.ModuleProducer<?, ?> getProducer()
    {
        return producer;
    }

    @Override
    public IBuildingModule setProducer(final BuildingEntry.ModuleProducer<?, ?> producer)
    {
        this.producer = producer;
        return this;
    }

    /** Marks the module and its building dirty. */
    @Override
    public void markDirty()
    {
        this.isDirty = true;
        if (building != null)
        {
            building.markDirty();
        }
    }

    @Override
    public boolean checkDirty()
    {
        return isDirty;
    }

    @Override
    public void clearDirty()
    {
        this.isDirty = false;
    }
}
