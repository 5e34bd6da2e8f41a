package com.mivetix.colonyworks.stockkeeper.util;

import net.minecraft.world.item.ItemStack;

/**
 * Item identity used by the Stock Keeper ledgers and modules: same item and same data components,
 * whatever the count.
 */
public final class ItemMatch {

    private ItemMatch() {}

    /**
     * A map key for an item: two keys are equal when their stacks have the same item and the same
     * data components; the count is ignored.
     */
    public static final class ItemStackKey {

        /** A count-1 copy, so later changes to the caller's stack cannot alter the key. */
        private final ItemStack stack;

        public ItemStackKey(final ItemStack stack) {
            this.stack = stack.copyWithCount(1);
        }

        /** A fresh count-1 copy; callers may change or save it without touching the key. */
        public ItemStack toStack() {
            return stack.copy();
        }

        @Override
        public boolean equals(final Object o) {
            // ItemStack has identity equality, so the comparison is done on item and components.
            return o instanceof ItemStackKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
        }

        @Override
        public int hashCode() {
            // The vanilla hash that pairs with isSameItemSameComponents, so it agrees with equals.
            return ItemStack.hashItemAndComponents(stack);
        }

        @Override
        public String toString() {
            return stack.toString();
        }
    }
}
