/*
 * Declares a single-level wonder building that takes its behaviour from
 * AbstractStockServeBuilding. It reports LOCOMOTIVE_WORKS as its wonder type, and its schematic
 * name, display name and maximum level of 1 are fixed.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.minecolonies.api.colony.IColony;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Locomotive Works — a single-level wonder building.
 */
public class BuildingLocomotiveWorks extends AbstractStockServeBuilding
        implements IItemSupplierBuilding, IWonderBuilding {

    public BuildingLocomotiveWorks(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public @NotNull WonderType wonderType() { return WonderType.LOCOMOTIVE_WORKS; }

    @Override
    @NotNull
    public String getSchematicName() {
        return "locomotive_works_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Locomotive Works";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 1;
    }
}
