// Stand-in for Create 6 (com.simibubi.create.content.logistics.itemHatch.ItemHatchBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.itemHatch;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** An item hatch: it holds nothing and hands items to the block its {@code HORIZONTAL_FACING} points at. */
public class ItemHatchBlock extends Block {
    public ItemHatchBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }
}
