/*
 * A stock-serving wonder building. Rack scanning, request registration and chain staging all come
 * from AbstractStockServeBuilding; this class only supplies its wonder type, schematic name,
 * display name and a maximum level of 1.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.minecolonies.api.colony.IColony;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Brass Foundry: a single-level wonder building that serves stock from its racks.
 */
public class BuildingBrassFoundry extends AbstractStockServeBuilding implements IItemSupplierBuilding, IWonderBuilding {

    public BuildingBrassFoundry(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    // IWonderBuilding: the wonder this building represents.
    @NotNull
    @Override
    public WonderType wonderType() {
        // Links this building to the BRASS_FOUNDRY wonder entry.
        return WonderType.BRASS_FOUNDRY;
    }

    @NotNull
    @Override
    public String getSchematicName() {
        return "brass_foundry_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Brass Foundry";
    }

    @Override
    public int getMaxBuildingLevel() {
        // With a cap of 1, the first built level is also the final one.
        return 1;
    }
}
