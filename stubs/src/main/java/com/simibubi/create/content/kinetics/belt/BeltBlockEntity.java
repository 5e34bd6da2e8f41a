// Stand-in for Create 6 (com.simibubi.create.content.kinetics.belt.BeltBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A belt segment. Items move along the belt's {@code HORIZONTAL_FACING} at positive speed and against
 * it at negative speed.
 */
public class BeltBlockEntity extends KineticBlockEntity {
    public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Direction getMovementFacing() {
        Direction facing = getBlockState().getOptionalValue(BlockStateProperties.HORIZONTAL_FACING).orElse(Direction.NORTH);
        return getSpeed() < 0 ? facing.getOpposite() : facing;
    }
}
