/*
 * Creates the item entries for the colonyworks namespace: a BlockItem for each listed ModBlocks
 * holder, plus two items with no block behind them. Each static field stores the DeferredHolder
 * that ITEMS.register returns. Its supplier runs only when the item registry is filled, and at
 * that point it calls get() on the matching block holder, so that block must already be
 * registered. None of these entries exists until ITEMS is attached to the mod event bus.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.stockkeeper.items.ItemScepterStockKeeper;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds one block item per placeable block, plus the plain items at the end. Every entry is built lazily when
 * the item registry fires, not when this class loads.
 */
public final class ModItems {

    /**
     * Only static registrations live here, so the class is never instantiated.
     */
    private ModItems() {}

    /**
     * Static fields initialise in source order, so ITEMS must stay above every holder; if it were
     * moved lower, the first register call would hit a null field while the class loads. Each name
     * passed to register is joined with this namespace, so "workshop_hut" becomes the id
     * colonyworks:workshop_hut. Saved stacks and data files refer to that id, so changing a name
     * string orphans them.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "colonyworks");

    /**
     * Every block item here uses default Item.Properties, so a stack holds up to 64. The supplier
     * reads ModBlocks.WORKSHOP_HUT through get(), which throws if that block holder is not yet
     * bound. This lambda must therefore only run during item registration, never from a static
     * initialiser.
     */
    public static final DeferredHolder<Item, Item> WORKSHOP_HUT_ITEM = ITEMS.register(
            "workshop_hut",
            () -> new BlockItem(ModBlocks.WORKSHOP_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> FACTORY_HUT_ITEM = ITEMS.register(
            "factory_hut",
            () -> new BlockItem(ModBlocks.FACTORY_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> MODULE_HUT_ITEM = ITEMS.register(
            "module_hut",
            () -> new BlockItem(ModBlocks.MODULE_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> GENERATOR_HUT_ITEM = ITEMS.register(
            "generator_hut",
            () -> new BlockItem(ModBlocks.GENERATOR_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> POWER_PLANT_HUT_ITEM = ITEMS.register(
            "power_plant_hut",
            () -> new BlockItem(ModBlocks.POWER_PLANT_HUT.get(), new Item.Properties()));

    /**
     * All hut entries follow one pattern, so names must stay distinct; a repeated name makes
     * register fail.
     */
    public static final DeferredHolder<Item, Item> COBBLE_GENERATOR_HUT_ITEM = ITEMS.register(
            "cobble_generator_hut",
            () -> new BlockItem(ModBlocks.COBBLE_GENERATOR_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> LAVA_SOURCE_HUT_ITEM = ITEMS.register(
            "lava_source_hut",
            () -> new BlockItem(ModBlocks.LAVA_SOURCE_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> VERIDIUM_SOURCE_HUT_ITEM = ITEMS.register(
            "veridium_source_hut",
            () -> new BlockItem(ModBlocks.VERIDIUM_SOURCE_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> ASURINE_SOURCE_HUT_ITEM = ITEMS.register(
            "asurine_source_hut",
            () -> new BlockItem(ModBlocks.ASURINE_SOURCE_HUT.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> CRIMSITE_SOURCE_HUT_ITEM = ITEMS.register(
            "crimsite_source_hut",
            () -> new BlockItem(ModBlocks.CRIMSITE_SOURCE_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> BRASS_FOUNDRY_HUT_ITEM = ITEMS.register(
            "brass_foundry_hut",
            () -> new BlockItem(ModBlocks.BRASS_FOUNDRY_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> REAGENT_WORKS_HUT_ITEM = ITEMS.register(
            "reagent_works_hut",
            () -> new BlockItem(ModBlocks.REAGENT_WORKS_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> LOCOMOTIVE_WORKS_HUT_ITEM = ITEMS.register(
            "locomotive_works_hut",
            () -> new BlockItem(ModBlocks.LOCOMOTIVE_WORKS_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> FREIGHT_DEPOT_HUT_ITEM = ITEMS.register(
            "freight_depot_hut",
            () -> new BlockItem(ModBlocks.FREIGHT_DEPOT_HUT.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> STOCK_KEEPER_HUT_ITEM = ITEMS.register(
            "stock_keeper_hut",
            () -> new BlockItem(ModBlocks.STOCK_KEEPER_HUT.get(), new Item.Properties()));

    /**
     * The marker block gets its item the same way as the huts, so a player can hold and place it
     * like any other block item.
     */
    public static final DeferredHolder<Item, Item> LAVA_SOURCE_MARKER_ITEM = ITEMS.register(
            "lava_source_marker",
            () -> new BlockItem(ModBlocks.LAVA_SOURCE_MARKER.get(), new Item.Properties()));

    /**
     * Eight ballast entries follow. They differ only in name and block holder, so each wraps its
     * own block under its own id.
     */
    public static final DeferredHolder<Item, Item> BALLAST_ITEM = ITEMS.register(
            "ballast",
            () -> new BlockItem(ModBlocks.BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> STAINED_BALLAST_ITEM = ITEMS.register(
            "stained_ballast",
            () -> new BlockItem(ModBlocks.STAINED_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> GRAVEL_BALLAST_ITEM = ITEMS.register(
            "gravel_ballast",
            () -> new BlockItem(ModBlocks.GRAVEL_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> ROUGH_BALLAST_ITEM = ITEMS.register(
            "rough_ballast",
            () -> new BlockItem(ModBlocks.ROUGH_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DUSTY_BALLAST_ITEM = ITEMS.register(
            "dusty_ballast",
            () -> new BlockItem(ModBlocks.DUSTY_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DIRTY_BALLAST_ITEM = ITEMS.register(
            "dirty_ballast",
            () -> new BlockItem(ModBlocks.DIRTY_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> FLECKED_BALLAST_ITEM = ITEMS.register(
            "flecked_ballast",
            () -> new BlockItem(ModBlocks.FLECKED_BALLAST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> COARSE_BALLAST_ITEM = ITEMS.register(
            "coarse_ballast",
            () -> new BlockItem(ModBlocks.COARSE_BALLAST.get(), new Item.Properties()));

    /**
     * This is the last block item; the entries after it create items with no block to look up.
     */
    public static final DeferredHolder<Item, Item> TOPSOIL_ITEM = ITEMS.register(
            "topsoil",
            () -> new BlockItem(ModBlocks.TOPSOIL.get(), new Item.Properties()));

    // Plain item with no block behind it.
    public static final DeferredHolder<Item, Item> INCOMPLETE_ITEM_VAULT = ITEMS.register(
            "incomplete_item_vault",
            () -> new Item(new Item.Properties()));

    // Bound to one Stock Keeper by its data, so a stack never holds more than one.
    public static final DeferredHolder<Item, Item> SCEPTER_STOCKKEEPER = ITEMS.register(
            "scepter_stockkeeper",
            () -> new ItemScepterStockKeeper(new Item.Properties().stacksTo(1)));

}
