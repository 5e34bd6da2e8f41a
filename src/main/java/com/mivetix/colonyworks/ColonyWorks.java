/*
 * Entry point of the mod. The constructor runs once at load: it optionally raises log levels, then
 * attaches config, deferred registers and networking to the mod bus, and adds listeners on both
 * the mod bus and the game bus. Common setup registers the request-system factories and the
 * resolver proxy, then queues main-thread work: interaction validators, sound fallbacks, placement
 * handlers, blueprint path mappings and a construction-finished subscriber. Game-bus handlers
 * install payload overrides before the server starts, drive four static managers after every
 * server tick, drop resolved caches when tags reload, and clear static session state when the
 * server stops.
 */
package com.mivetix.colonyworks;

import com.mivetix.colonyworks.advancements.ModCriterionTriggers;
import com.mivetix.colonyworks.colony.EmpireResolverProxy;
import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.interaction.InteractionValidators;
import com.mivetix.colonyworks.colony.manager.RequestHandler;
import com.mivetix.colonyworks.colony.pollution.PollutionDefinitions;
import com.mivetix.colonyworks.colony.pollution.PollutionManager;
import com.mivetix.colonyworks.colony.rs.ColonyWorksRequestSystem;
import com.mivetix.colonyworks.colony.supplier.SinkDefinitions;
import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.config.CwConfig;
import com.mivetix.colonyworks.network.override.PayloadHandlerOverride;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.registry.ModBuildings;
import com.mivetix.colonyworks.registry.ModHappiness;
import com.mivetix.colonyworks.registry.ModItems;
import com.mivetix.colonyworks.registry.ModJobs;
import com.mivetix.colonyworks.util.SoundFallbacks;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.compatibility.newstruct.BlueprintMapping;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NeoForge matches this value against the mod id declared in the mod metadata to pick this class
 * as the entry point.
 */
@Mod(ColonyWorks.MOD_ID)
public final class ColonyWorks {
    /**
     * Namespace for every resource location below; registerBlueprintMappings also compares block
     * registry namespaces against it to pick out this mod's huts.
     */
    public static final String MOD_ID = "colonyworks";

    private static final Logger LOGGER = LoggerFactory.getLogger(ColonyWorks.class);

    /**
     * Fifteen building ids follow, one per hut block passed to onBlockEntityTypeAddBlocks. Their
     * paths are the same strings used as blueprint names in HUT_BLUEPRINT_FOLDERS.
     */
    public static final ResourceLocation WORKSHOP_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "workshop_hut");

    public static final ResourceLocation FACTORY_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "factory_hut");

    public static final ResourceLocation MODULE_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "module_hut");

    public static final ResourceLocation GENERATOR_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "generator_hut");

    public static final ResourceLocation POWER_PLANT_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "power_plant_hut");

    public static final ResourceLocation COBBLE_GENERATOR_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "cobble_generator_hut");

    public static final ResourceLocation LAVA_SOURCE_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "lava_source_hut");

    public static final ResourceLocation VERIDIUM_SOURCE_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "veridium_source_hut");

    public static final ResourceLocation ASURINE_SOURCE_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "asurine_source_hut");

    public static final ResourceLocation CRIMSITE_SOURCE_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "crimsite_source_hut");

    public static final ResourceLocation BRASS_FOUNDRY_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "brass_foundry_hut");

    public static final ResourceLocation REAGENT_WORKS_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "reagent_works_hut");

    public static final ResourceLocation LOCOMOTIVE_WORKS_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "locomotive_works_hut");

    public static final ResourceLocation FREIGHT_DEPOT_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "freight_depot_hut");

    public static final ResourceLocation STOCK_KEEPER_BUILDING_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "stock_keeper_hut");

    /**
     * Block tag of Trace Terminal blocks.
     */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> TRACE_TERMINALS =
            net.minecraft.tags.TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "trace_terminals"));

    /**
     * Ten job ids follow. Their paths are the same ten strings passed to SoundFallbacks.register.
     */
    public static final ResourceLocation OPERATOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "operator");

    public static final ResourceLocation ENGINEER_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "engineer");

    public static final ResourceLocation FLUID_ENGINEER_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "fluid_engineer");

    public static final ResourceLocation COBBLE_OPERATOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "cobble_operator");

    public static final ResourceLocation STONE_COMPACTOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "stone_compactor");

    public static final ResourceLocation FOUNDRY_OPERATOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "foundry_operator");

    public static final ResourceLocation LOCOMOTIVE_OPERATOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "locomotive_operator");

    public static final ResourceLocation REAGENT_OPERATOR_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "reagent_operator");

    public static final ResourceLocation STOKER_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "stoker");

    public static final ResourceLocation STOCK_KEEPER_JOB_ID = ResourceLocation.fromNamespaceAndPath(MOD_ID, "stock_keeper");

    /**
     * NeoForge supplies the mod event bus. Deferred registers and mod-bus listeners must be
     * attached here, before the registration and setup events are fired.
     */
    public ColonyWorks(final IEventBus modBus) {
        // Comma-separated logger scopes from -Dcw.trace are raised to DEBUG; "all" covers the whole mod.
        String trace = System.getProperty("cw.trace");
        if (trace != null && !trace.isBlank()) {
            // Each comma-separated entry is trimmed and appended to the package name. For example,
            // "-Dcw.trace=colony.transport, all" raises com.mivetix.colonyworks.colony.transport
            // and com.mivetix.colonyworks to DEBUG.
            for (String scope : trace.split(",")) {
                // Each entry is trimmed before comparison, so " all" also selects the root
                // package.
                String logger = "all".equals(scope.trim())
                        ? "com.mivetix.colonyworks"
                        : "com.mivetix.colonyworks." + scope.trim();
                Configurator.setLevel(logger, Level.DEBUG);
            }
            LOGGER.info("[ColonyWorks] cw.trace enabled: {}", trace);
        }

        // Config goes first, so the values exist before any registry or listener below is set up.
        CwConfig.register();
        com.mivetix.colonyworks.stockkeeper.config.ModConfig.register(modBus);

        // Each DeferredRegister only adds its entries when the registry events fire on the bus it
        // was attached to. Leaving one out here means none of its entries exist in game.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModJobs.JOBS.register(modBus);
        ModBuildings.BUILDINGS.register(modBus);
        ModCriterionTriggers.TRIGGERS.register(modBus);
        ModHappiness.HAPPINESS_FUNCTIONS.register(modBus);

        com.mivetix.colonyworks.network.ModNetwork.init(modBus);

        // Lets the hut blocks carry MineColonies' building block entity. See
        // onBlockEntityTypeAddBlocks.
        modBus.addListener(ColonyWorks::onBlockEntityTypeAddBlocks);

        // Common setup is dispatched in parallel across mods, so work that touches shared game
        // state goes through enqueueWork, which runs it on the main thread. Each of the first two
        // steps has its own try, so a failure in one still lets the other and all queued work run.
        modBus.addListener((FMLCommonSetupEvent e) -> {
            try {
                ColonyWorksRequestSystem.registerFactories();
            } catch (Exception ex) {
                LOGGER.error("[ColonyWorks] Failed to register Request System factories", ex);
            }
            // Catches Throwable rather than Exception, so linkage or class-loading errors from the
            // proxy are logged instead of aborting setup.
            try {
                EmpireResolverProxy.install();
            } catch (Throwable ex) {
                LOGGER.error("[ColonyWorks] Failed to install Empire resolver proxy — owner-keyed queries will return arbitrary colonies in multi-colony case", ex);
            }
            // Each task below runs on the main thread after this parallel setup phase has finished
            // for all mods.
            e.enqueueWork(InteractionValidators::register);
            e.enqueueWork(this::registerSoundFallbacks);
            // Two custom placement handlers are added to Structurize's global handler list, one
            // for lava source markers and one for gravel noise blocks.
            e.enqueueWork(() -> com.ldtteam.structurize.placement.handlers.placement
                    .PlacementHandlers.add(
                    new com.mivetix.colonyworks.compat.LavaSourceMarkerPlacementHandler()));
            e.enqueueWork(() -> com.ldtteam.structurize.placement.handlers.placement
                    .PlacementHandlers.add(
                    new com.mivetix.colonyworks.colony.blueprint.GravelNoisePlacementHandler()));
            // Runs after registration is complete, so BuiltInRegistries.BLOCK already holds every
            // hut block that the mapping loop iterates.
            e.enqueueWork(ColonyWorks::registerBlueprintMappings);
            // On every finished construction, retune chain terminals; repair work orders
            // additionally re-commission frequencies and run the building's repair hook.
            e.enqueueWork(() -> IMinecoloniesAPI.getInstance().getEventBus()
                    .subscribe(com.minecolonies.api.eventbus.events.colony.buildings
                            .BuildingConstructionModEvent.class,
                            event -> {
                                // Retuning happens for every construction event, whatever the work
                                // order type, before the repair check below.
                                var transport = event.getBuilding();
                                com.mivetix.colonyworks.colony.transport
                                        .ChainTerminalRetuner.commission(transport);
                                // For any non-repair order (for example a new build or an
                                // upgrade), the handler stops after retuning.
                                if (event.getWorkOrder().getWorkOrderType() != WorkOrderType.REPAIR) {
                                    return;
                                }
                                // The two interface checks are independent. A building
                                // implementing both first re-commissions its frequencies, then
                                // runs its repair hook.
                                if (transport instanceof com.mivetix.colonyworks.colony
                                        .buildings.IFreqCommissioning fc) {
                                    fc.commissionFreqs("repair complete");
                                }
                                if (transport instanceof com.mivetix.colonyworks.colony
                                        .buildings.IRepairAware ra) {
                                    ra.onRepairComplete();
                                }
                            }));
        });

        // These listeners go on the game bus, not the mod bus, because server lifecycle, tick, tag
        // and reload-listener events are fired there.
        NeoForge.EVENT_BUS.addListener(ColonyWorks::onServerAboutToStart);
        // Supplier, sink and pollution definitions each add their own reload listener, so they
        // load along with other server data.
        NeoForge.EVENT_BUS.addListener(SupplierDefinitions::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(SinkDefinitions::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(PollutionDefinitions::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(ColonyWorks::onTagsUpdated);
        NeoForge.EVENT_BUS.addListener(ColonyWorks::onServerTick);
        NeoForge.EVENT_BUS.addListener(ColonyWorks::onServerStopping);
        NeoForge.EVENT_BUS.addListener(ColonyWorks::onServerStopped);

        LOGGER.info("[ColonyWorks] Mod initialized — Workshop, Factory, Module, Generator, Power Plant, Cobble Generator, Lava Source, Veridium Source, Asurine Source, Crimsite Source, Brass Foundry, Reagent Works, Locomotive Works, Freight Depot, Stock Keeper buildings registered");
    }

    /**
     * Blueprint subfolder for each hut, keyed on blueprint name.
     */
    static final java.util.Map<String, String> HUT_BLUEPRINT_FOLDERS = java.util.Map.ofEntries(
            java.util.Map.entry("workshop_hut", "alloy"),
            java.util.Map.entry("cobble_generator_hut", "alloy"),
            java.util.Map.entry("lava_source_hut", "alloy"),
            java.util.Map.entry("factory_hut", "factory"),
            java.util.Map.entry("generator_hut", "power"),
            java.util.Map.entry("power_plant_hut", "power"),
            java.util.Map.entry("asurine_source_hut", "resource"),
            java.util.Map.entry("veridium_source_hut", "resource"),
            java.util.Map.entry("crimsite_source_hut", "resource"),
            java.util.Map.entry("brass_foundry_hut", "wonders"),
            java.util.Map.entry("reagent_works_hut", "wonders"),
            java.util.Map.entry("locomotive_works_hut", "wonders"),
            java.util.Map.entry("freight_depot_hut", "logistics"),
            java.util.Map.entry("stock_keeper_hut", "logistics")
    );

    /**
     * Populate {@link BlueprintMapping}'s private static pathMapping via reflection
     * with an entry for every ColonyWorks hut block.
     */
    private static void registerBlueprintMappings() {
        // pathMapping is private and static in BlueprintMapping, so it is reached by reflection.
        // If the field is missing or not accessible, the exception is caught and logged, and no
        // mappings are added.
        try {
            java.lang.reflect.Field f = BlueprintMapping.class.getDeclaredField("pathMapping");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.Map<String, String> map = (java.util.Map<String, String>) f.get(null);
            int added = 0;
            for (net.minecraft.world.level.block.Block block : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
                // Only hut blocks are considered, and the next check drops huts registered by
                // other mods.
                if (!(block instanceof com.minecolonies.api.blocks.AbstractBlockHut<?> hut)) continue;
                if (!ColonyWorks.MOD_ID.equals(
                        net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getNamespace())) continue;
                String blueprintName = hut.getBlueprintName();
                // Worked example: blueprint name "factory_hut" maps to folder "factory", giving
                // key ":factory_hut" and path "factory/factory_hut". "module_hut" has no folder
                // entry, so subpath is null and the path is just "module_hut".
                String subpath = HUT_BLUEPRINT_FOLDERS.get(blueprintName);
                String synthesizedId = ":" + blueprintName;
                String synthesizedPath = (subpath != null) ? (subpath + "/" + blueprintName) : blueprintName;
                // putIfAbsent leaves any existing entry for the same key untouched.
                map.putIfAbsent(synthesizedId, synthesizedPath);
                // The counter grows for every matching hut, including ones whose key was already
                // present, so the logged number is the count of huts visited.
                added++;
            }
            LOGGER.info("[ColonyWorks] Registered {} hut blueprint mappings (null-path synthesis now yields CW-convention paths)", added);
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] Failed to register BlueprintMapping entries — unmapped hut TEs will keep synthesizing 'null1.blueprint' paths", e);
        }
    }

    /**
     * Runs once before each server start. A failure is logged and does not stop the server from
     * starting.
     */
    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        try {
            PayloadHandlerOverride.install();
        } catch (Throwable t) {
            LOGGER.error("[ColonyWorks] Failed to install Empire payload overrides — founding gate not lifted", t);
        }
    }

    /**
     * Adds the ColonyWorks hut blocks to the MineColonies BUILDING block entity type.
     */
    private static void onBlockEntityTypeAddBlocks(BlockEntityTypeAddBlocksEvent event) {
        // A block entity type only accepts blocks in its valid-block set. Each of the fifteen huts
        // is added to MineColonies' BUILDING type here, so any new hut block must also be listed
        // here.
        event.modify(
                (BlockEntityType<?>) MinecoloniesTileEntities.BUILDING.get(),
                ModBlocks.WORKSHOP_HUT.get(),
                ModBlocks.FACTORY_HUT.get(),
                ModBlocks.MODULE_HUT.get(),
                ModBlocks.GENERATOR_HUT.get(),
                ModBlocks.POWER_PLANT_HUT.get(),
                ModBlocks.COBBLE_GENERATOR_HUT.get(),
                ModBlocks.LAVA_SOURCE_HUT.get(),
                ModBlocks.VERIDIUM_SOURCE_HUT.get(),
                ModBlocks.ASURINE_SOURCE_HUT.get(),
                ModBlocks.CRIMSITE_SOURCE_HUT.get(),
                ModBlocks.BRASS_FOUNDRY_HUT.get(),
                ModBlocks.REAGENT_WORKS_HUT.get(),
                ModBlocks.LOCOMOTIVE_WORKS_HUT.get(),
                ModBlocks.FREIGHT_DEPOT_HUT.get(),
                ModBlocks.STOCK_KEEPER_HUT.get());
    }

    /**
     * Drops the supplier and sink definitions' resolved caches when tags are updated.
     */
    private static void onTagsUpdated(TagsUpdatedEvent event) {
        // Resolved entries may depend on tag contents, so both caches are emptied whenever tags
        // are updated.
        SupplierDefinitions.clearResolvedCache();
        SinkDefinitions.clearResolvedCache();
    }

    /**
     * The Post phase runs after each server tick completes. The four managers are advanced in this
     * fixed order every tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        DeliveryRouterManager.onServerTick();
        AbstractSpecializedProductionBuilding.runGaugeServerTick();
        com.mivetix.colonyworks.advancements.ResearchMilestoneObserver.onServerTick();
        PollutionManager.onServerTick();
    }

    /**
     * Static per-server state is cleared while the server is shutting down, so a later server
     * started in the same process begins with empty tracking, routers and pollution data.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        RequestHandler.clearRegistrationTracking();
        DeliveryRouterManager.clear();
        PollutionManager.clear();
        com.mivetix.colonyworks.advancements.Milestones.clearSessionTracking();
    }

    /**
     * The materials ledger is cleared only after the server has fully stopped, which is later than
     * the clearing done in onServerStopping.
     */
    private static void onServerStopped(ServerStoppedEvent event) {
        com.mivetix.colonyworks.colony.ledger.MaterialsLedger.clearAll();
    }

    /**
     * Runs as queued main-thread work during common setup. The names match the paths of the ten
     * job ids declared above.
     */
    private void registerSoundFallbacks() {
        SoundFallbacks.register(
                "operator",
                "engineer",
                "fluid_engineer",
                "cobble_operator",
                "stone_compactor",
                "foundry_operator",
                "locomotive_operator",
                "reagent_operator",
                "stoker",
                "stock_keeper"
        );
    }
}
