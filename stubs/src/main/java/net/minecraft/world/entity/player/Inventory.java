// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Inventory): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots, with the usual stacking rules. */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private int changeCount;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * Adds the stack, first onto matching stacks, then into empty slots. The stack passed in is
     * shrunk by what was stored. Returns true when all of it was stored.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (move > 0) {
                    slot.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Total count of the item over all slots. */
    public int countItem(Item item) {
        int total = 0;
        for (ItemStack s : items) {
            if (s.is(item)) total += s.getCount();
        }
        return total;
    }

    public void setChanged() {
        changeCount++;
    }

    public int getTimesChanged() {
        return changeCount;
    }
}
