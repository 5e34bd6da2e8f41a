/*
 * Defines the block for the Power Plant hut, a plain AbstractBlockHut subclass that passes its
 * properties to the base constructor and keeps the base class's placement rules.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * Power Plant hut block.
 */
public class BlockHutPowerPlant extends AbstractBlockHut<BlockHutPowerPlant>
{
    public BlockHutPowerPlant(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "power_plant_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        // Fetched from ModBuildings on every call, not cached in a field.
        return ModBuildings.POWER_PLANT_HUT.get();
    }
}
