/*
 * Declares the building module producers used by the colony's huts, each pairing a unique string
 * key with a supplier for the server-side module and a supplier for its client-side view. Ten
 * producers create worker modules tied to a job, and one creates the operator's crafting module.
 * Six create custom modules with matching views, and three have no view at all. Every producer is
 * a static constant whose suppliers build a new object on each call, so no module or view is
 * shared through a producer.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.colony.buildings.modules.FactoryModulesModule;
import com.mivetix.colonyworks.colony.buildings.modules.GeneratorLogModule;
import com.mivetix.colonyworks.colony.buildings.modules.OperatorCraftingModule;
import com.mivetix.colonyworks.colony.buildings.modules.PowerPlantGeneratorsModule;
import com.mivetix.colonyworks.colony.buildings.modules.RecipeConfigModule;
import com.mivetix.colonyworks.colony.buildings.modules.RigMachinesModule;
import com.mivetix.colonyworks.colony.buildings.moduleviews.FactoryModulesModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.GeneratorLogModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.PowerPlantGeneratorsModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RecipeConfigModuleView;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RigMachinesModuleView;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.DeliverySettingsModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.RestockPolicyModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.SuppliersModule;
import com.mivetix.colonyworks.stockkeeper.buildings.moduleviews.EmpireTradeModuleView;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.buildings.modules.CraftingWorkerBuildingModule;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.buildings.moduleviews.CraftingModuleView;
import com.minecolonies.core.colony.buildings.moduleviews.WorkerBuildingModuleView;

/** Building module producers for the colony's huts. */
public final class ModBuildingModules {

    /**
     * The crafting variant takes a second pair of skills after the limit lambda, here the same
     * Dexterity and Intelligence as the first pair. The b -> 1 lambda ignores the building passed
     * to it and yields 1 at every level, so the value doesn't change as the hut upgrades.
     */
    public static final BuildingEntry.ModuleProducer<CraftingWorkerBuildingModule, WorkerBuildingModuleView>
            OPERATOR_WORK = new BuildingEntry.ModuleProducer<>(
                    "operator_work",
                    () -> new CraftingWorkerBuildingModule(
                            ModJobs.OPERATOR.get(),
                            Skill.Dexterity, Skill.Intelligence, true,
                            b -> 1,
                            Skill.Dexterity, Skill.Intelligence),
                    () -> WorkerBuildingModuleView::new);

    /**
     * Crafting for the same operator job as OPERATOR_WORK; the module is built with that job
     * entry, and the view is MineColonies' own crafting view rather than a custom one.
     */
    public static final BuildingEntry.ModuleProducer<OperatorCraftingModule, CraftingModuleView>
            OPERATOR_CRAFTING = new BuildingEntry.ModuleProducer<>(
                    "operator_crafting",
                    () -> new OperatorCraftingModule(ModJobs.OPERATOR.get()),
                    () -> CraftingModuleView::new);

    /**
     * Plain worker module with no crafting: Intelligence then Strength, with the same true flag
     * and the same constant 1 from the limit lambda as the operator.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            ENGINEER_WORK = new BuildingEntry.ModuleProducer<>(
            "engineer_work",
            () -> new WorkerBuildingModule(
                    ModJobs.ENGINEER.get(),
                    Skill.Intelligence, Skill.Strength, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * Fluid engineer and stone compactor both use Strength then Focus; every other plain worker
     * here uses Dexterity then Intelligence, except the engineer above.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            FLUID_ENGINEER_WORK = new BuildingEntry.ModuleProducer<>(
            "fluid_engineer_work",
            () -> new WorkerBuildingModule(
                    ModJobs.FLUID_ENGINEER.get(),
                    Skill.Strength, Skill.Focus, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * The view supplier is wrapped in an outer supplier, as in every producer with a view, so no
     * view factory is handed out until that outer supplier is invoked.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            COBBLE_OPERATOR_WORK = new BuildingEntry.ModuleProducer<>(
            "cobble_operator_work",
            () -> new WorkerBuildingModule(
                    ModJobs.COBBLE_OPERATOR.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * ModJobs.STONE_COMPACTOR.get() runs only when the supplier is called; reading a deferred
     * holder before registration has bound it throws, so the call can't move out of the lambda
     * into field initialization.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            STONE_COMPACTOR_WORK = new BuildingEntry.ModuleProducer<>(
            "stone_compactor_work",
            () -> new WorkerBuildingModule(
                    ModJobs.STONE_COMPACTOR.get(),
                    Skill.Strength, Skill.Focus, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * These workers share the operator's Dexterity and Intelligence pair but use plain worker
     * modules, so unlike OPERATOR_WORK they take no second skill pair.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            FOUNDRY_OPERATOR_WORK = new BuildingEntry.ModuleProducer<>(
            "foundry_operator_work",
            () -> new WorkerBuildingModule(
                    ModJobs.FOUNDRY_OPERATOR.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            LOCOMOTIVE_OPERATOR_WORK = new BuildingEntry.ModuleProducer<>(
            "locomotive_operator_work",
            () -> new WorkerBuildingModule(
                    ModJobs.LOCOMOTIVE_OPERATOR.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            REAGENT_OPERATOR_WORK = new BuildingEntry.ModuleProducer<>(
            "reagent_operator_work",
            () -> new WorkerBuildingModule(
                    ModJobs.REAGENT_OPERATOR.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            STOKER_WORK = new BuildingEntry.ModuleProducer<>(
            "stoker_work",
            () -> new WorkerBuildingModule(
                    ModJobs.STOKER.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * Last of the ten worker producers; all of them pass true and the constant 1, so they differ
     * only in job and skills.
     */
    public static final BuildingEntry.ModuleProducer<WorkerBuildingModule, WorkerBuildingModuleView>
            STOCK_KEEPER_WORK = new BuildingEntry.ModuleProducer<>(
            "stock_keeper_work",
            () -> new WorkerBuildingModule(
                    ModJobs.STOCK_KEEPER.get(),
                    Skill.Dexterity, Skill.Intelligence, true, b -> 1),
            () -> WorkerBuildingModuleView::new);

    /**
     * Custom modules use constructor references, so each supplier call builds a fresh module
     * through the no-argument constructor, and the view is built the same way from its own class.
     */
    public static final BuildingEntry.ModuleProducer<FactoryModulesModule,
            FactoryModulesModuleView> FACTORY_MODULES =
            new BuildingEntry.ModuleProducer<>(
                    "factory_modules",
                    FactoryModulesModule::new,
                    () -> FactoryModulesModuleView::new);

    public static final BuildingEntry.ModuleProducer<RigMachinesModule,
            RigMachinesModuleView> RIG_MACHINES =
            new BuildingEntry.ModuleProducer<>(
                    "rig_machines",
                    RigMachinesModule::new,
                    () -> RigMachinesModuleView::new);

    public static final BuildingEntry.ModuleProducer<PowerPlantGeneratorsModule,
            PowerPlantGeneratorsModuleView> POWER_PLANT_GENERATORS =
            new BuildingEntry.ModuleProducer<>(
                    "power_plant_generators",
                    PowerPlantGeneratorsModule::new,
                    () -> PowerPlantGeneratorsModuleView::new);

    public static final BuildingEntry.ModuleProducer<GeneratorLogModule,
            GeneratorLogModuleView> GENERATOR_LOG =
            new BuildingEntry.ModuleProducer<>(
                    "generator_log",
                    GeneratorLogModule::new,
                    () -> GeneratorLogModuleView::new);

    public static final BuildingEntry.ModuleProducer<RecipeConfigModule,
            RecipeConfigModuleView> RECIPE_CONFIG =
            new BuildingEntry.ModuleProducer<>(
                    "recipe_config",
                    RecipeConfigModule::new,
                    () -> RecipeConfigModuleView::new);

    /**
     * The only producer from the stockkeeper package with a client view; the other three from that
     * package have none.
     */
    public static final BuildingEntry.ModuleProducer<EmpireTradeModule,
            EmpireTradeModuleView> EMPIRE_TRADE =
            new BuildingEntry.ModuleProducer<>(
                    "empire_trade",
                    EmpireTradeModule::new,
                    () -> EmpireTradeModuleView::new);

    /**
     * The three Stock Keeper modules below have no client view (a null view producer), so they
     * are saved with the building but show no tab.
     */
    public static final BuildingEntry.ModuleProducer<SuppliersModule, IBuildingModuleView> SUPPLIERS =
            new BuildingEntry.ModuleProducer<>("suppliers", SuppliersModule::new, null);

    /**
     * As with SUPPLIERS, the null view producer leaves the bare IBuildingModuleView interface as
     * the view type, since there is no concrete view class to name.
     */
    public static final BuildingEntry.ModuleProducer<RestockPolicyModule, IBuildingModuleView> RESTOCK_POLICY =
            new BuildingEntry.ModuleProducer<>("restock_policy", RestockPolicyModule::new, null);

    public static final BuildingEntry.ModuleProducer<DeliverySettingsModule, IBuildingModuleView> DELIVERY_SETTINGS =
            new BuildingEntry.ModuleProducer<>("delivery_settings", DeliverySettingsModule::new, null);

    /**
     * Holds only static producers; never instantiated.
     */
    private ModBuildingModules() {
    }
}
