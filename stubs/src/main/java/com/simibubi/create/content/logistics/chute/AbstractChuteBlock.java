// Stand-in for Create 6 (com.simibubi.create.content.logistics.chute.AbstractChuteBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.chute;

import com.simibubi.create.AllBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A vertical chute segment. */
public abstract class AbstractChuteBlock extends Block implements EntityBlock {
    protected AbstractChuteBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.CHUTE.create(pos, state);
    }
}
