// Stand-in for Create 6 (com.simibubi.create.content.logistics.funnel.FunnelBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.funnel;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A funnel with a filter; brass funnels' filters show an amount, andesite ones' do not. */
public class FunnelBlockEntity extends SmartBlockEntity {
    public final FilteringBehaviour filtering;

    public FunnelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        filtering = attach(new FilteringBehaviour(this,
                AllBlocks.BRASS_FUNNEL.has(state) || AllBlocks.BRASS_BELT_FUNNEL.has(state)));
    }
}
