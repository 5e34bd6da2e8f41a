// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.arguments.item.ItemInput): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A parsed item (no components in the stand-in). */
public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    /** A new stack of the item with the given count ({@code allowOversizedStacks} is not checked here). */
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) {
        ItemStack stack = new ItemStack(item);
        stack.setCount(count);
        return stack;
    }
}
