package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.minecolonies.api.colony.IColony;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.NotNull;

/**
 * Workshop hut — a specialized production building that supplies its
 * declared sink items and takes part in chain-kit sending and receiving.
 */
public class BuildingWorkshop extends AbstractSpecializedProductionBuilding
        implements IItemSupplierBuilding, ChainKitRole {

    public BuildingWorkshop(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    public boolean expectsChainSend() { return true; }
    @Override
    public boolean expectsChainReceive() { return true; }

    /** The supplied items are the building's declared sinks. */
    @Override
    public Set<Item> getSuppliedItems() {
        // Whatever declaredSinks() returns is what this building advertises as supplied.
        return declaredSinks();
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "workshop_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Workshop";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 3;
    }
}
