// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.BuildingModules): plain replacement for the stand-in host; only the producers the mod names.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.moduleviews.SimpleModuleView;

/** Shared module producers that huts add to their building entries. */
public final class BuildingModules
{
    /** View-only tab listing the crafter's tasks. */
    public static final BuildingEntry.ModuleProducer<IBuildingModule, SimpleModuleView> CRAFT_TASK_VIEW =
        new BuildingEntry.ModuleProducer<>("craft_task_view", null, () -> SimpleModuleView::new);

    public static final BuildingEntry.ModuleProducer<MinimumStockModule, SimpleModuleView> MIN_STOCK =
        new BuildingEntry.ModuleProducer<>("min_stock", MinimumStockModule::new, () -> SimpleModuleView::new);

    public static final BuildingEntry.ModuleProducer<BuildingStatisticsModule, SimpleModuleView> STATS_MODULE =
        new BuildingEntry.ModuleProducer<>("stats_module", BuildingStatisticsModule::new, () -> SimpleModuleView::new);

    private BuildingModules()
    {
    }
}
