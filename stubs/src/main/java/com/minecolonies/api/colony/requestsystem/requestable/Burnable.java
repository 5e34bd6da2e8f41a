// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.Burnable): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

/** A request for {@code count} items of furnace fuel. */
public class Burnable implements IDeliverable {
    private final int count;
    private ItemStack result = ItemStack.EMPTY;

    public Burnable(final int count) {
        this.count = count;
    }

    @Override
    public boolean matches(final ItemStack stack) {
        return stack != null && !stack.isEmpty() && FurnaceBlockEntity.isFuel(stack);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return 1;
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
    public Burnable copyWithCount(final int newCount) {
        return new Burnable(newCount);
    }

    @Override
    public String toString() {
        return "Burnable{" + count + "}";
    }
}
