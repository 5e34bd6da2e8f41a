/*
 * Declares every ColonyWorks building type as a MineColonies building entry on a deferred register
 * that targets the minecolonies:buildings registry under the colonyworks namespace. Each holder's
 * supplier ties together five things: a registry name from ColonyWorks, the hut block from
 * ModBlocks, a server-side building constructor, a client view factory, and an ordered set of
 * module producers from ModBuildingModules or MineColonies' BuildingModules. Nothing here runs
 * when the class loads. The suppliers are invoked only once BUILDINGS is attached to a mod event
 * bus and the registry fires, and by then each hut block holder must already be bound or its get
 * call fails. A block that is not an AbstractBlockHut fails at the cast inside that same supplier.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.ColonyWorks;
import com.mivetix.colonyworks.colony.buildings.BuildingAsurineSource;
import com.mivetix.colonyworks.colony.buildings.BuildingBrassFoundry;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingCrimsiteSource;
import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.colony.buildings.BuildingLocomotiveWorks;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.colony.buildings.BuildingReagentWorks;
import com.mivetix.colonyworks.colony.buildings.BuildingVeridiumSource;
import com.mivetix.colonyworks.colony.buildings.BuildingWorkshop;
import com.mivetix.colonyworks.colony.buildings.views.BuildingGeneratorView;
import com.mivetix.colonyworks.colony.buildings.views.BuildingModuleView;
import com.mivetix.colonyworks.colony.buildings.views.ResearchGatedBuildingView;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.views.EmptyView;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred register for ColonyWorks building definitions.
 */
public final class ModBuildings {

    /**
     * The register's key is built from namespace and path strings rather than taken from a
     * MineColonies constant, so it has to keep matching the registry MineColonies creates. The
     * second argument places every holder below under the colonyworks namespace, e.g.
     * colonyworks:workshop_hut.
     */
    public static final DeferredRegister<BuildingEntry> BUILDINGS =
            DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "buildings"), "colonyworks");

    /**
     * The path string sets the holder's id, while setRegistryName takes a separate ColonyWorks
     * constant; the two are set independently, so renaming one does not rename the other. The view
     * producer is a supplier that returns a constructor reference, so the view class is only
     * reached when that outer supplier is called. This hut carries the workshop operator's work
     * and crafting modules and the shared rig-machine module, plus MineColonies' craft-task view
     * and statistics.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> WORKSHOP_HUT = BUILDINGS.register(
            "workshop_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.WORKSHOP_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.WORKSHOP_HUT.get())
                    .setBuildingProducer(BuildingWorkshop::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.OPERATOR_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.OPERATOR_CRAFTING)
                    .addBuildingModuleProducer(ModBuildingModules.RIG_MACHINES)
                    .addBuildingModuleProducer(BuildingModules.CRAFT_TASK_VIEW)
                    .addBuildingModuleProducer(BuildingModules.STATS_MODULE)
                    .createBuildingEntry());

    /**
     * Unlike the workshop, the factory gets a plain EmptyView on the client and has no statistics
     * or minimum-stock module. Its behaviour comes from the engineer work module and the factory
     * modules producer.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> FACTORY_HUT = BUILDINGS.register(
            "factory_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.FACTORY_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.FACTORY_HUT.get())
                    .setBuildingProducer(BuildingFactory::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.ENGINEER_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.FACTORY_MODULES)
                    .createBuildingEntry());

    /**
     * The module hut pairs its dedicated view class with a recipe configuration module,
     * MineColonies' minimum-stock module and statistics. It is the only entry here that carries
     * recipe configuration.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> MODULE_HUT = BUILDINGS.register(
            "module_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.MODULE_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.MODULE_HUT.get())
                    .setBuildingProducer(BuildingModule::new)
                    .setBuildingViewProducer(() -> BuildingModuleView::new)
                    .addBuildingModuleProducer(ModBuildingModules.RECIPE_CONFIG)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .addBuildingModuleProducer(BuildingModules.STATS_MODULE)
                    .createBuildingEntry());

    /**
     * The generator hut has no worker module: its modules are a generator log and statistics, and
     * it is the only entry using BuildingGeneratorView.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> GENERATOR_HUT = BUILDINGS.register(
            "generator_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.GENERATOR_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.GENERATOR_HUT.get())
                    .setBuildingProducer(BuildingGenerator::new)
                    .setBuildingViewProducer(() -> BuildingGeneratorView::new)
                    .addBuildingModuleProducer(ModBuildingModules.GENERATOR_LOG)
                    .addBuildingModuleProducer(BuildingModules.STATS_MODULE)
                    .createBuildingEntry());

    /**
     * The power plant combines a stoker work module, a module producer for its generators and
     * minimum stock, and like the workshop it uses the research-gated view.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> POWER_PLANT_HUT = BUILDINGS.register(
            "power_plant_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.POWER_PLANT_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.POWER_PLANT_HUT.get())
                    .setBuildingProducer(BuildingPowerPlant::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.STOKER_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.POWER_PLANT_GENERATORS)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * The cobble generator and lava source huts each carry a single worker module and nothing
     * else, so they expose no minimum-stock or statistics settings.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> COBBLE_GENERATOR_HUT = BUILDINGS.register(
            "cobble_generator_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.COBBLE_GENERATOR_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.COBBLE_GENERATOR_HUT.get())
                    .setBuildingProducer(BuildingCobbleGenerator::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.COBBLE_OPERATOR_WORK)
                    .createBuildingEntry());

    /**
     * Same shape as the cobble generator entry; only the block, building class and fluid engineer
     * work module differ.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> LAVA_SOURCE_HUT = BUILDINGS.register(
            "lava_source_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.LAVA_SOURCE_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.LAVA_SOURCE_HUT.get())
                    .setBuildingProducer(BuildingLavaSource::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.FLUID_ENGINEER_WORK)
                    .createBuildingEntry());

    /**
     * The veridium, asurine and crimsite source huts share one module list: a stone compactor work
     * module, the rig-machine module also used by the workshop, and minimum stock. The veridium
     * and asurine entries use the research-gated view.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> VERIDIUM_SOURCE_HUT = BUILDINGS.register(
            "veridium_source_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.VERIDIUM_SOURCE_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.VERIDIUM_SOURCE_HUT.get())
                    .setBuildingProducer(BuildingVeridiumSource::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.STONE_COMPACTOR_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.RIG_MACHINES)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * Differs from the veridium entry only in its registry name, hut block and building class.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> ASURINE_SOURCE_HUT = BUILDINGS.register(
            "asurine_source_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.ASURINE_SOURCE_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.ASURINE_SOURCE_HUT.get())
                    .setBuildingProducer(BuildingAsurineSource::new)
                    .setBuildingViewProducer(() -> ResearchGatedBuildingView::new)
                    .addBuildingModuleProducer(ModBuildingModules.STONE_COMPACTOR_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.RIG_MACHINES)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * Keeps the same three modules as the other stone sources but uses EmptyView instead of the
     * research-gated view.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> CRIMSITE_SOURCE_HUT = BUILDINGS.register(
            "crimsite_source_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.CRIMSITE_SOURCE_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.CRIMSITE_SOURCE_HUT.get())
                    .setBuildingProducer(BuildingCrimsiteSource::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.STONE_COMPACTOR_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.RIG_MACHINES)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * The brass foundry, reagent works and locomotive works follow one pattern: EmptyView, one
     * operator work module of their own, then minimum stock.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> BRASS_FOUNDRY_HUT = BUILDINGS.register(
            "brass_foundry_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.BRASS_FOUNDRY_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.BRASS_FOUNDRY_HUT.get())
                    .setBuildingProducer(BuildingBrassFoundry::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.FOUNDRY_OPERATOR_WORK)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * Second of the three operator-plus-minimum-stock entries, using the reagent operator work
     * module.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> REAGENT_WORKS_HUT = BUILDINGS.register(
            "reagent_works_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.REAGENT_WORKS_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.REAGENT_WORKS_HUT.get())
                    .setBuildingProducer(BuildingReagentWorks::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.REAGENT_OPERATOR_WORK)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * Last of that group; the locomotive operator work module is its only building-specific
     * module.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> LOCOMOTIVE_WORKS_HUT = BUILDINGS.register(
            "locomotive_works_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.LOCOMOTIVE_WORKS_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.LOCOMOTIVE_WORKS_HUT.get())
                    .setBuildingProducer(BuildingLocomotiveWorks::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.LOCOMOTIVE_OPERATOR_WORK)
                    .addBuildingModuleProducer(BuildingModules.MIN_STOCK)
                    .createBuildingEntry());

    /**
     * The freight depot's building class comes from the stockkeeper package, and its only module
     * is MineColonies' statistics module, so it has no worker or stock settings.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> FREIGHT_DEPOT_HUT = BUILDINGS.register(
            "freight_depot_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.FREIGHT_DEPOT_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.FREIGHT_DEPOT_HUT.get())
                    .setBuildingProducer(BuildingFreightDepot::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(BuildingModules.STATS_MODULE)
                    .createBuildingEntry());

    /**
     * The stock keeper has the longest module list here: its worker module followed by empire
     * trade, suppliers, restock policy and delivery settings. All five come from
     * ModBuildingModules, with none taken from MineColonies' BuildingModules.
     */
    public static final DeferredHolder<BuildingEntry, BuildingEntry> STOCK_KEEPER_HUT = BUILDINGS.register(
            "stock_keeper_hut",
            () -> new BuildingEntry.Builder()
                    .setRegistryName(ColonyWorks.STOCK_KEEPER_BUILDING_ID)
                    .setBuildingBlock((AbstractBlockHut) ModBlocks.STOCK_KEEPER_HUT.get())
                    .setBuildingProducer(BuildingStockKeeper::new)
                    .setBuildingViewProducer(() -> EmptyView::new)
                    .addBuildingModuleProducer(ModBuildingModules.STOCK_KEEPER_WORK)
                    .addBuildingModuleProducer(ModBuildingModules.EMPIRE_TRADE)
                    .addBuildingModuleProducer(ModBuildingModules.SUPPLIERS)
                    .addBuildingModuleProducer(ModBuildingModules.RESTOCK_POLICY)
                    .addBuildingModuleProducer(ModBuildingModules.DELIVERY_SETTINGS)
                    .createBuildingEntry());

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModBuildings() {
    }
}
