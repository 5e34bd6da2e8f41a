package com.mivetix.colonyworks.stockkeeper.util.inventory;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;

import net.minecraft.core.BlockPos;

/**
 * Abstraction over claim amounts. Returns the aggregate units claimed for an item at a rack.
 * {@link #NONE} reports zero claims everywhere.
 */
@FunctionalInterface
public interface ClaimsView {
    long claimed(BlockPos rack, ItemMatch.ItemStackKey item);

    /**
     * Every budget starts at zero, so a ClaimShield built on this view shields 0 for every slot.
     */
    ClaimsView NONE = (rack, item) -> 0L;
}
