package com.mivetix.colonyworks.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Blueprint marker for "a lava source goes here". Structurize places it free of cost
 * ({@code LavaSourceMarkerPlacementHandler}) and the hut's {@code LavaPitManager} turns it into a
 * lava source on its next tick, so the block itself carries no behaviour.
 */
public class BlockLavaSourceMarker extends Block {

    public BlockLavaSourceMarker(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The marker only stands until the pit manager fills it, so it breaks at once instead of
     * taking the hut defaults.
     */
    public static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(0.0F);
    }
}
