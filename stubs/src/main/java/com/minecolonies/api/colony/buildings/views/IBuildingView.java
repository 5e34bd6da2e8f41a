// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.views.IBuildingView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.views;

import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.core.BlockPos;

/** Client-side view of a building. */
public interface IBuildingView
{
    IColonyView getColony();

    BlockPos getPosition();

    int getBuildingLevel();

    BuildingEntry getBuildingType();

    void setBuildingType(BuildingEntry buildingType);

    /** Adds the view of one of the building's modules. */
    void registerModuleView(IBuildingModuleView view);

    String getBuildingDisplayName();
}
