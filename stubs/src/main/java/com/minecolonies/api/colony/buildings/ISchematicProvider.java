// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.ISchematicProvider): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Tuple;

/** The placed structure of a building. */
public interface ISchematicProvider
{
    /** The hut position, which is the building's id. */
    BlockPos getID();

    BlockPos getPosition();

    int getBuildingLevel();

    int getMaxBuildingLevel();

    String getSchematicName();

    /** The two opposite corners of the placed structure. */
    Tuple<BlockPos, BlockPos> getCorners();
}
