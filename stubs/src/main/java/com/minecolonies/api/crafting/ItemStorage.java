// Stand-in for MineColonies (com.minecolonies.api.crafting.ItemStorage): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.crafting;

import java.util.Objects;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item (with its components) and an amount. Equal when item and components are the same; the amount is ignored. */
public class ItemStorage
{
    private final ItemStack stack;
    private int amount;

    /** One of {@code item}. */
    public ItemStorage(final Item item)
    {
        this(new ItemStack(item), 1);
    }

    public ItemStorage(final ItemStack stack)
    {
        this(stack, stack.getCount());
    }

    public ItemStorage(final ItemStack stack, final int amount)
    {
        this.stack = stack.copy();
        this.amount = amount;
    }

    /** The item stack (a copy with the stored count). */
    public ItemStack getItemStack()
    {
        return stack;
    }

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(final int amount)
    {
        this.amount = amount;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof ItemStorage other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(stack.getItem());
    }

    @Override
    public String toString()
    {
        return "ItemStorage{" + stack + " x" + amount + "}";
    }
}
