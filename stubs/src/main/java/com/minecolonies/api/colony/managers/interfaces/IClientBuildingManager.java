// Stand-in for MineColonies (com.minecolonies.api.colony.managers.interfaces.IClientBuildingManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.buildings.views.IBuildingView;

import java.util.Map;

import net.minecraft.core.BlockPos;

/** The building views of a colony view (client side), keyed by hut position. */
public interface IClientBuildingManager
{
    IBuildingView getBuilding(BlockPos pos);

    Map<BlockPos, IBuildingView> getBuildings();
}
