// Stand-in for Create 6 (com.simibubi.create.content.kinetics.fan.EncasedFanBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A fan blowing along its {@code FACING}. */
public class EncasedFanBlock extends Block implements EntityBlock {
    public EncasedFanBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.ENCASED_FAN.create(pos, state);
    }
}
