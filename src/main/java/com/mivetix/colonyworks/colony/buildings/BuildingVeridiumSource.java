/*
 * Specialises the stone-source base for a single target item, create:veridium. It builds a lava
 * pit spanning the building's computed bounds and marks the hut as both a chain-kit sender and
 * receiver. It adds no state of its own; besides the constructor, each member is an override
 * returning a fixed value or creating the pit.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.mivetix.colonyworks.colony.manager.LavaPitManager;
import com.minecolonies.api.colony.IColony;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Veridium Source — a stone source building that targets Create's veridium.
 */
public class BuildingVeridiumSource extends AbstractBuildingStoneSource
        implements IItemSupplierBuilding, ChainKitRole {

    @Override
    public boolean expectsChainSend() {
        return true;
    }

    @Override
    public boolean expectsChainReceive() {
        return true;
    }

    /**
     * Immutable one-entry set shared by all instances; Set.of rejects changes, so callers cannot
     * alter the targets.
     */
    private static final Set<ResourceLocation> TARGETS = Set.of(
            ResourceLocation.fromNamespaceAndPath("create", "veridium"));

    public BuildingVeridiumSource(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    protected void initLavaPit() {
        // The pit is anchored at the hut's position and sized from computeBounds as it stands when
        // this runs.
        lavaPit = new LavaPitManager(getPosition(), computeBounds());
    }

    @Override
    protected Set<ResourceLocation> getTargetItemIds() {
        return TARGETS;
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "veridium_source_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Veridium Source";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 3;
    }
}
