/*
 * Defines a stone-source building whose only target item id is create:asurine, handed to the
 * stone-source base through getTargetItemIds(). It declares both chain send and chain receive
 * roles for the Chain Container Kit, and caps upgrades at level 3.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.minecolonies.api.colony.IColony;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Asurine Source: a stone source building for Create's asurine that both sends
 * and receives over the chain.
 */
public class BuildingAsurineSource extends AbstractBuildingStoneSource implements IItemSupplierBuilding, ChainKitRole {

    // Chain Container Kit role: sends and receives.
    @Override public boolean expectsChainSend() { return true; }
    @Override public boolean expectsChainReceive() { return true; }

    /** Create's asurine. */
    private static final Set<ResourceLocation> TARGETS =
            Set.of(ResourceLocation.fromNamespaceAndPath("create", "asurine"));

    public BuildingAsurineSource(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    /**
     * Returns the same one-element set on every call; Set.of makes it immutable, so a caller that
     * tries to change the targets gets an exception.
     */
    @Override
    protected Set<ResourceLocation> getTargetItemIds() {
        return TARGETS;
    }

    @NotNull
    @Override
    public String getSchematicName() {
        return "asurine_source_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Asurine Source";
    }

    /**
     * Three is the highest level this hut can be upgraded to.
     */
    @Override
    public int getMaxBuildingLevel() {
        return 3;
    }
}
