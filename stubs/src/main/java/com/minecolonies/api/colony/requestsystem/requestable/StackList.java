// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.StackList): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

import java.util.List;

/** A request for {@code count} items of any of the listed kinds. */
public class StackList extends AbstractDeliverable {
    private final List<ItemStack> stacks;

    public StackList(final List<ItemStack> stacks, final int count, final int minCount) {
        super(count, minCount, ItemStack.EMPTY);
        this.stacks = List.copyOf(stacks);
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }

    @Override
    protected boolean matchesItem(final ItemStack stack) {
        for (final ItemStack s : stacks) {
            if (ItemStack.isSameItem(s, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StackList copyWithCount(final int newCount) {
        return new StackList(stacks, newCount, minCountFor(newCount));
    }

    @Override
    public String toString() {
        return "StackList{" + getCount() + "x " + stacks + "}";
    }
}
