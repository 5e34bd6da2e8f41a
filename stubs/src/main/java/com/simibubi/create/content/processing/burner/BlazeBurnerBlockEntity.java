// Stand-in for Create 6 (com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.burner;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A blaze burner's fuel store, in ticks; nothing burns it down by itself (plain state). */
public class BlazeBurnerBlockEntity extends SmartBlockEntity {
    /** Most fuel ticks the burner takes without forcing. */
    public static final int MAX_HEAT_CAPACITY = 10000;
    /** Fuel ticks one item adds. */
    public static final int FUEL_TICKS_PER_ITEM = 1600;

    public int remainingBurnTime;

    public BlazeBurnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
