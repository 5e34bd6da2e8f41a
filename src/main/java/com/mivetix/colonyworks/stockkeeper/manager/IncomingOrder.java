package com.mivetix.colonyworks.stockkeeper.manager;

import net.minecraft.world.item.ItemStack;

/**
 * An inbound order: the item, its quantity and the tick it was placed.
 */
public interface IncomingOrder {

    ItemStack getItem();

    /**
     * The units ordered are carried here, separately from the item stack.
     */
    int getQuantity();

    /** Game time the order was placed. */
    long getPlacedTick();
}
