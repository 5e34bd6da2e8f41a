// Stand-in for Create 6 (com.simibubi.create.content.kinetics.saw.SawBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.saw;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A saw with an output filter (no count). */
public class SawBlockEntity extends KineticBlockEntity {
    public final FilteringBehaviour filtering;

    public SawBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        filtering = attach(new FilteringBehaviour(this, false));
    }
}
