/*
 * Defines the Locomotive Works hut block, which returns a fixed hut name and its ModBuildings
 * entry like the other hut blocks but overrides canPlaceAt so that WonderPlacementGuard decides
 * placement.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.colony.buildings.WonderPlacementGuard;
import com.mivetix.colonyworks.colony.buildings.WonderType;
import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * Locomotive Works hut block.
 * Placement is checked by the wonder placement guard.
 */
public class BlockHutLocomotiveWorks extends AbstractBlockHut<BlockHutLocomotiveWorks>
{
    public BlockHutLocomotiveWorks(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "locomotive_works_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        return ModBuildings.LOCOMOTIVE_WORKS_HUT.get();
    }

    @Override
    public boolean canPlaceAt(final BlockPos pos, final Player player)
    {
        // The answer comes wholly from the guard called with WonderType.LOCOMOTIVE_WORKS; the
        // Brass Foundry and Reagent Works blocks call the same guard with their own type.
        return WonderPlacementGuard.canPlace(WonderType.LOCOMOTIVE_WORKS, pos, player);
    }
}
