/*
 * A MineColonies hut block for the Stock Keeper that supplies only its hut name and its building
 * entry, leaving all other hut behaviour to AbstractBlockHut.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * Stock Keeper hut block.
 */
public class BlockHutStockKeeper extends AbstractBlockHut<BlockHutStockKeeper>
{
    public BlockHutStockKeeper(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "stock_keeper_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        // The entry is read from the ModBuildings holder on each call, so this expects that entry
        // to be registered already.
        return ModBuildings.STOCK_KEEPER_HUT.get();
    }
}
