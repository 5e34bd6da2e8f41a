/*
 * Defines the block for the Asurine Source hut, a plain AbstractBlockHut subclass that passes its
 * properties to the base constructor and keeps the base class's placement rules.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.NotNull;

/**
 * Asurine Source hut block.
 */
public class BlockHutAsurineSource extends AbstractBlockHut<BlockHutAsurineSource>
{
    public BlockHutAsurineSource(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "asurine_source_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        // Looked up from ModBuildings on each call instead of being held in a field.
        return ModBuildings.ASURINE_SOURCE_HUT.get();
    }
}
