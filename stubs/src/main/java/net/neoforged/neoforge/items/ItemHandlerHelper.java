// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.items.ItemHandlerHelper): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Inserts into the slots in order; returns what did not fit. */
    public static ItemStack insertItem(@Nullable final IItemHandler dest, ItemStack stack, final boolean simulate) {
        if (dest == null || stack.isEmpty()) {
            return stack;
        }
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /** True if {@code a} is not empty and has the same item and components as {@code b}. */
    public static boolean canItemStacksStack(final ItemStack a, final ItemStack b) {
        return !a.isEmpty() && ItemStack.isSameItemSameComponents(a, b);
    }

    public static ItemStack copyStackWithSize(final ItemStack stack, final int size) {
        return size == 0 ? ItemStack.EMPTY : stack.copyWithCount(size);
    }

    /**
     * Inserts first into slots that already hold a matching stack, then into empty slots; returns
     * what did not fit. Unstackable items go straight through {@link #insertItem}.
     */
    public static ItemStack insertItemStacked(@Nullable final IItemHandler inventory, ItemStack stack, final boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        if (stack.getMaxStackSize() <= 1) {
            return insertItem(inventory, stack, simulate);
        }
        final int size = inventory.getSlots();
        for (int i = 0; i < size; i++) {
            if (canItemStacksStack(inventory.getStackInSlot(i), stack)) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                stack = inventory.insertItem(i, stack, simulate);
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        return stack;
    }
}
