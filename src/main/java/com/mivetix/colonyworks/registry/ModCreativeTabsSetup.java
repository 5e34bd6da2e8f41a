/*
 * Handles each creative tab content event and compares the event's tab against two MineColonies
 * tabs, appending hut items to the huts tab and ballast and topsoil items to the general tab.
 * Every other tab passes through unchanged.
 */
package com.mivetix.colonyworks.registry;

import com.minecolonies.api.creativetab.ModCreativeTabs;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Adds the hut items to MineColonies' Huts creative tab and the ballast and
 * topsoil items to MineColonies' General creative tab.
 */
@EventBusSubscriber(modid = "colonyworks")
public final class ModCreativeTabsSetup {

    @SubscribeEvent
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Tabs are compared by reference, which works because each registered tab is a single
        // registry instance; the order of the accept calls sets the order in which these items are
        // added.
        if (event.getTab() == ModCreativeTabs.HUTS.get()) {
            event.accept(ModItems.WORKSHOP_HUT_ITEM.get());
            event.accept(ModItems.FACTORY_HUT_ITEM.get());
            event.accept(ModItems.MODULE_HUT_ITEM.get());
            event.accept(ModItems.GENERATOR_HUT_ITEM.get());
            event.accept(ModItems.POWER_PLANT_HUT_ITEM.get());
            event.accept(ModItems.COBBLE_GENERATOR_HUT_ITEM.get());
            event.accept(ModItems.LAVA_SOURCE_HUT_ITEM.get());
            event.accept(ModItems.VERIDIUM_SOURCE_HUT_ITEM.get());
            event.accept(ModItems.ASURINE_SOURCE_HUT_ITEM.get());
            event.accept(ModItems.FREIGHT_DEPOT_HUT_ITEM.get());
            event.accept(ModItems.STOCK_KEEPER_HUT_ITEM.get());
        }
        // This is a separate if rather than an else if, but a single event carries only one tab,
        // so at most one branch adds items.
        if (event.getTab() == ModCreativeTabs.GENERAL.get()) {
            event.accept(ModItems.BALLAST_ITEM.get());
            event.accept(ModItems.STAINED_BALLAST_ITEM.get());
            event.accept(ModItems.GRAVEL_BALLAST_ITEM.get());
            event.accept(ModItems.ROUGH_BALLAST_ITEM.get());
            event.accept(ModItems.DUSTY_BALLAST_ITEM.get());
            event.accept(ModItems.DIRTY_BALLAST_ITEM.get());
            event.accept(ModItems.FLECKED_BALLAST_ITEM.get());
            event.accept(ModItems.COARSE_BALLAST_ITEM.get());
            event.accept(ModItems.TOPSOIL_ITEM.get());
        }
    }

    /**
     * Private constructor: only the static event handler is used.
     */
    private ModCreativeTabsSetup() {
    }
}
