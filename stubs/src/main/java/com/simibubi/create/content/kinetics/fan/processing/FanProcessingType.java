// Stand-in for Create 6 (com.simibubi.create.content.kinetics.fan.processing.FanProcessingType): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.fan.processing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** What a fan's air does to items, decided by the block the air passes through. */
public interface FanProcessingType {

    boolean isValidAt(Level level, BlockPos pos);

    /** The first known type valid at that position, or null. */
    static FanProcessingType getAt(Level level, BlockPos pos) {
        for (FanProcessingType type : AllFanProcessingTypes.ALL) {
            if (type.isValidAt(level, pos)) return type;
        }
        return null;
    }
}
