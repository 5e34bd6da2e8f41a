// Stand-in for Registrate (com.tterrag.registrate.util.entry.ItemEntry), as used through Create 6: plain replacement for the stand-in host; only what the mod calls.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A registered item. */
public class ItemEntry<T extends Item> extends RegistryEntry<Item, T> {

    public ItemEntry(ResourceLocation id, Supplier<? extends T> factory) {
        super(id, factory);
    }

    /** Whether the stack holds this item. */
    public boolean isIn(ItemStack stack) {
        return stack != null && stack.is(get());
    }
}
