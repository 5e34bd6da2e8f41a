/*
 * Defines the Factory hut block, which returns a fixed hut name and its ModBuildings entry and
 * hands the whole placement decision to FactoryPlacementGuard.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.colony.buildings.FactoryPlacementGuard;
import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * Factory hut block — placement is checked by the factory placement guard.
 */
public class BlockHutFactory extends AbstractBlockHut<BlockHutFactory>
{
    public BlockHutFactory(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "factory_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        return ModBuildings.FACTORY_HUT.get();
    }

    @Override
    public boolean canPlaceAt(final BlockPos pos, final Player player)
    {
        // Unlike the wonder huts, no type argument is passed: FactoryPlacementGuard.canPlace
        // receives only the position and the player, and its answer is returned unchanged.
        return FactoryPlacementGuard.canPlace(pos, player);
    }
}
