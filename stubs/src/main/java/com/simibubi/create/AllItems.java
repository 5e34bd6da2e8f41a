// Stand-in for Create 6 (com.simibubi.create.AllItems): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.logistics.box.PackageItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The library's items, registered in {@code BuiltInRegistries.ITEM} under "create:" on first use. */
public class AllItems {
    public static final ItemEntry<PackageItem> CARDBOARD_PACKAGE = item("cardboard_package",
            new PackageItem(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> ANDESITE_ALLOY = item("andesite_alloy", new Item(new Item.Properties()));

    public static final ItemEntry<Item> VERIDIUM = item("veridium", new net.minecraft.world.item.BlockItem(AllBlocks.VERIDIUM.get(), new Item.Properties()));
    public static final ItemEntry<Item> ASURINE = item("asurine", new net.minecraft.world.item.BlockItem(AllBlocks.ASURINE.get(), new Item.Properties()));
    public static final ItemEntry<Item> CRIMSITE = item("crimsite", new net.minecraft.world.item.BlockItem(AllBlocks.CRIMSITE.get(), new Item.Properties()));
    public static final ItemEntry<Item> ANDESITE_CASING = item("andesite_casing", new net.minecraft.world.item.BlockItem(AllBlocks.ANDESITE_CASING.get(), new Item.Properties()));

    /**
     * Items go straight into the item registry when this class loads, whereas Create registers
     * them through Registrate, which also creates block items together with their blocks.
     */
    private static <T extends Item> ItemEntry<T> item(String name, T item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, name);
        Registry.register(BuiltInRegistries.ITEM, id, item);
        return new ItemEntry<>(id, () -> item);
    }
}
