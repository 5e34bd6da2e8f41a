package com.mivetix.colonyworks.colony.api;

import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.Set;

import net.minecraft.world.item.Item;

/**
 * Implemented by buildings that supply items; which items is declared in {@link SupplierDefinitions}.
 */
public interface IItemSupplierBuilding {

    /**
     * The items this building supplies at its current level, looked up in
     * {@link SupplierDefinitions#suppliedBy} by the building's registry name and level. An empty
     * set if the implementer isn't an {@link IBuilding}.
     */
    default Set<Item> getSuppliedItems() {
        // The result depends on the building level, so the supplied set can change when the
        // building upgrades. Set.of() is immutable.
        return this instanceof IBuilding building
                ? SupplierDefinitions.suppliedBy(building.getBuildingType().getRegistryName(), building.getBuildingLevel())
                : Set.of();
    }
}
