// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.items.IItemHandler): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** A slotted item inventory. Returned stacks must not be modified by the caller. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Inserts into one slot; returns what did not fit (EMPTY if everything fit). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to {@code amount} from one slot; returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
