// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.Burnable): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

/** A request for {@code count} items of furnace fuel. */
public class Burnable extends AbstractDeliverable {
    public Burnable(final int count) {
        super(count, 1, ItemStack.EMPTY);
    }

    @Override
    protected boolean matchesItem(final ItemStack stack) {
        return FurnaceBlockEntity.isFuel(stack);
    }

    @Override
    public Burnable copyWithCount(final int newCount) {
        return new Burnable(newCount);
    }

    @Override
    public String toString() {
        return "Burnable{" + getCount() + "}";
    }
}
