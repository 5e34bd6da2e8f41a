// Stand-in for Create 6 (com.simibubi.create.content.logistics.BigItemStack): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics;

import net.minecraft.world.item.ItemStack;

/** An item stack with a count that may exceed the stack size. */
public class BigItemStack {
    public ItemStack stack;
    public int count;

    public BigItemStack(ItemStack stack, int count) {
        this.stack = stack;
        this.count = count;
    }

    @Override
    public String toString() {
        return count + "x " + stack;
    }
}
