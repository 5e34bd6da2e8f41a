// Stand-in for Create 6 (com.simibubi.create.content.logistics.box.PackageItem): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.box;

import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A box of up to nine stacks with a destination address, both kept as item components. */
public class PackageItem extends Item {
    public static final int SLOTS = 9;
    public static final DataComponentType<List<ItemStack>> CONTENTS = new DataComponentType<>("package_contents");
    public static final DataComponentType<String> ADDRESS = new DataComponentType<>("package_address");

    public PackageItem(Properties properties) {
        super(properties);
    }

    /** A new box holding copies of the (non-empty) stacks, at most {@link #SLOTS} of them. */
    public static ItemStack containing(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && copies.size() < SLOTS) copies.add(stack.copy());
        }
        ItemStack box = new ItemStack(AllItems.CARDBOARD_PACKAGE.get());
        box.set(CONTENTS, List.copyOf(copies));
        return box;
    }

    /** The box's contents as a fresh handler of {@link #SLOTS} slots (copies; changing it does not change the box). */
    public static ItemStackHandler getContents(ItemStack box) {
        ItemStackHandler handler = new ItemStackHandler(SLOTS);
        List<ItemStack> contents = box.get(CONTENTS);
        if (contents == null) return handler;
        for (int i = 0; i < contents.size() && i < SLOTS; i++) handler.setStackInSlot(i, contents.get(i).copy());
        return handler;
    }

    public static void addAddress(ItemStack box, String address) {
        box.set(ADDRESS, address == null ? "" : address);
    }

    /** The box's address, empty when it has none. */
    public static String getAddress(ItemStack box) {
        String address = box.get(ADDRESS);
        return address == null ? "" : address;
    }
}
