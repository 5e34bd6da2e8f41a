// Stand-in for MineColonies (com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The buildings of a colony (server side), keyed by hut position. */
public interface IRegisteredStructureManager
{
    /** Creates the building for a placed hut from its block's building entry and adds it; null if none. */
    IBuilding addNewBuilding(AbstractTileEntityColonyBuilding tileEntity, Level world);

    IBuilding getBuilding(BlockPos pos);

    Map<BlockPos, IBuilding> getBuildings();
}
