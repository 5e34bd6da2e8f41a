package com.mivetix.colonyworks.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import org.jetbrains.annotations.Nullable;

/**
 * Lookup for modules that should have only one holder per colony.
 */
public final class ModuleUniqueness {

    private ModuleUniqueness() {}

    /**
     * @return the first building in {@code colony} whose module type is
     * {@code type}, or {@code null} if there is none or an argument is null.
     */
    @Nullable
    public static BuildingModule holderOf(IColony colony, BuildingModule.ModuleType type) {
        if (colony == null || type == null) return null;
        // When several buildings hold the same type, the map's iteration order decides which is
        // returned.
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingModule m && m.getModuleType() == type) return m;
        }
        return null;
    }

}
