// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.StackList): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

import java.util.List;

/** A request for {@code count} items of any of the listed kinds. */
public class StackList implements IDeliverable {
    private final List<ItemStack> stacks;
    private final int count;
    private final int minCount;
    private ItemStack result = ItemStack.EMPTY;

    public StackList(final List<ItemStack> stacks, final int count, final int minCount) {
        this.stacks = List.copyOf(stacks);
        this.count = count;
        this.minCount = minCount;
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }

    @Override
    public boolean matches(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (final ItemStack s : stacks) {
            if (ItemStack.isSameItem(s, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return minCount;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(final ItemStack result) {
        this.result = result;
    }

    @Override
    public StackList copyWithCount(final int newCount) {
        return new StackList(stacks, newCount, Math.min(minCount, newCount));
    }

    @Override
    public String toString() {
        return "StackList{" + count + "x " + stacks + "}";
    }
}
