package com.mivetix.colonyworks.colony.manager.recipe;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * One alloy basin with its paired mixer, its ordered lane funnels and its output rack.
 *
 * @param mixer resolved alloying mixer, {@code null} when none was found.
 */
public record BasinGroup(BlockPos basin, @Nullable BlockPos mixer, List<BlockPos> laneFunnels,
                         @Nullable BlockPos outputRack) {

    public BasinGroup {
        // Copied into an unmodifiable list, so the lane order and laneCount are fixed once the
        // group is built.
        laneFunnels = List.copyOf(laneFunnels);
    }

    public int laneCount() {
        return laneFunnels.size();
    }

    @Nullable
    public BlockPos mixer() {
        return mixer;
    }

    @Nullable
    public BlockPos outputRack() {
        return outputRack;
    }
}
