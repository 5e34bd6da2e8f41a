/*
 * A stone-source building whose only target item id is create:crimsite. Unlike the asurine source,
 * it declares no chain kit role. It overrides initLavaPit to build a LavaPitManager from the
 * building position and computeBounds(). Display and schematic names are fixed strings, and no
 * maximum level is set here.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.manager.LavaPitManager;
import com.minecolonies.api.colony.IColony;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Crimsite Source: a stone source building for Create's crimsite.
 */
public class BuildingCrimsiteSource extends AbstractBuildingStoneSource implements IItemSupplierBuilding {

    /** Create's crimsite. */
    private static final Set<ResourceLocation> TARGETS =
            Set.of(ResourceLocation.fromNamespaceAndPath("create", "crimsite"));

    public BuildingCrimsiteSource(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    /** Lava pit bounded by this building's bounds. */
    @Override
    protected void initLavaPit() {
        // Assigns the inherited lavaPit a manager anchored at this building's position and limited
        // to the box that computeBounds() returns.
        lavaPit = new LavaPitManager(getPosition(), computeBounds());
    }

    @Override
    protected Set<ResourceLocation> getTargetItemIds() {
        return TARGETS;
    }

    @NotNull
    @Override
    public String getSchematicName() {
        return "crimsite_source_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Crimsite Source";
    }
}
