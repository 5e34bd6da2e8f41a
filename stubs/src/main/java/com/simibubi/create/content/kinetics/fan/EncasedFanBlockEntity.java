// Stand-in for Create 6 (com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fan with its air current. */
public class EncasedFanBlockEntity extends KineticBlockEntity {
    private final AirCurrent airCurrent = new AirCurrent();

    public EncasedFanBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public AirCurrent getAirCurrent() {
        return airCurrent;
    }
}
