// Stand-in for Create 6 (com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.funnel;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A funnel of any kind, with a {@link FunnelBlockEntity}. */
public abstract class AbstractFunnelBlock extends Block implements EntityBlock {
    protected AbstractFunnelBlock(Properties properties) {
        super(properties);
    }

    /** The direction the funnel faces: its {@code FACING}, else its {@code HORIZONTAL_FACING}, else null. */
    public static Direction getFunnelFacing(BlockState state) {
        return state.getOptionalValue(BlockStateProperties.FACING)
                .or(() -> state.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING))
                .orElse(null);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.FUNNEL.create(pos, state);
    }
}
