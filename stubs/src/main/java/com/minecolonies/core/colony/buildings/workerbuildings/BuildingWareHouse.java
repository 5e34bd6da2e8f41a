// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import net.minecraft.core.BlockPos;

/** The colony's warehouse: its racks (the building's containers) hold the colony's stock. */
public class BuildingWareHouse extends AbstractBuilding
{
    public BuildingWareHouse(final IColony colony, final BlockPos pos)
    {
        super(colony, pos);
    }

    @Override
    public String getSchematicName()
    {
        return "warehouse";
    }
}
