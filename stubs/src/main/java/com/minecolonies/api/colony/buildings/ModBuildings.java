// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.ModBuildings): plain replacement for the stand-in host.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.views.EmptyView;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host's own building entries (its register must be put on the mod bus by whoever starts the host). */
public final class ModBuildings
{
    public static final DeferredRegister<BuildingEntry> BUILDINGS =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath(MineColonies.MOD_ID, "buildings"), MineColonies.MOD_ID);

    public static final DeferredHolder<BuildingEntry, BuildingEntry> wareHouse = BUILDINGS.register("warehouse",
        () -> new BuildingEntry.Builder()
            .setRegistryName(ResourceLocation.fromNamespaceAndPath(MineColonies.MOD_ID, "warehouse"))
            .setBuildingBlock(MineColonies.BLOCK_HUT_WAREHOUSE.get())
            .setBuildingProducer(BuildingWareHouse::new)
            .setBuildingViewProducer(() -> EmptyView::new)
            .createBuildingEntry());

    private ModBuildings()
    {
    }
}
