// Stand-in for Create 6 (com.simibubi.create.content.logistics.packager.InventorySummary): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.content.logistics.BigItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Item counts of a network, merged by item and components, in first-seen order. */
public class InventorySummary {
    /** Number of links whose inventories went into this summary. */
    public int contributingLinks;

    private final List<BigItemStack> stacks = new ArrayList<>();
    private int totalCount;

    public void add(ItemStack stack) {
        add(stack, stack.getCount());
    }

    public void add(ItemStack stack, int count) {
        if (stack.isEmpty() || count <= 0) return;
        totalCount += count;
        for (BigItemStack entry : stacks) {
            if (ItemStack.isSameItemSameComponents(entry.stack, stack)) {
                entry.count += count;
                return;
            }
        }
        stacks.add(new BigItemStack(stack.copyWithCount(1), count));
    }

    public void add(InventorySummary other) {
        for (BigItemStack entry : other.stacks) add(entry.stack, entry.count);
        contributingLinks += other.contributingLinks;
    }

    public int getCountOf(ItemStack stack) {
        for (BigItemStack entry : stacks) {
            if (ItemStack.isSameItemSameComponents(entry.stack, stack)) return entry.count;
        }
        return 0;
    }

    public List<BigItemStack> getStacks() {
        return stacks;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isEmpty() {
        return stacks.isEmpty();
    }
}
