/*
 * Immutable carry order: source and destination positions, one item, a count cap and one of four
 * kinds.
 */
package com.mivetix.colonyworks.colony.manager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

public record CarryTask(BlockPos from, BlockPos to, Item item, int maxCount, Kind kind) {
    public enum Kind {
        DRAIN_OUTPUT,
        FEED_INPUT,
        MOVE_INTERMEDIATE,
        FEED_RUN
    }
}
