// Stand-in for Create 6 (com.simibubi.create.content.kinetics.belt.BeltBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A belt segment, facing along its length. */
public class BeltBlock extends Block implements EntityBlock {
    public BeltBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.BELT.create(pos, state);
    }
}
