// Stand-in helper for the MineColonies stand-in (com.minecolonies.api.colony.requestsystem.requestable): the shared part of Stack, StackList, RequestTag, Food, Burnable and Tool; no host counterpart.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

/** A deliverable with a wanted count, the count that is enough, and the stack delivered for it. */
public abstract class AbstractDeliverable implements IDeliverable {
    private final int count;
    private final int minCount;
    private ItemStack result;

    protected AbstractDeliverable(final int count, final int minCount, final ItemStack result) {
        this.count = count;
        this.minCount = minCount;
        this.result = result;
    }

    /** A non-empty stack of a kind {@link #matchesItem} accepts. */
    @Override
    public boolean matches(final ItemStack stack) {
        return stack != null && !stack.isEmpty() && matchesItem(stack);
    }

    /** Whether a non-empty stack is of a kind this request accepts. */
    protected abstract boolean matchesItem(ItemStack stack);

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return minCount;
    }

    /** The minimum count for a copy asking for {@code newCount} items (never above it). */
    protected int minCountFor(final int newCount) {
        return Math.min(minCount, newCount);
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(final ItemStack result) {
        this.result = result;
    }
}
