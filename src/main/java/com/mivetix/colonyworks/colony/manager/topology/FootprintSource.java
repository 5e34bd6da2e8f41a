package com.mivetix.colonyworks.colony.manager.topology;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/// Lambda-friendly supplier for iterating a footprint's positions.
///
/// Used by [RackResolver#resolveCourierRacks] to walk the footprint.
@FunctionalInterface
public interface FootprintSource {
    /**
     * Hands each footprint position to action; the implementation sets the order.
     */
    void forEach(Consumer<BlockPos> action);
}
