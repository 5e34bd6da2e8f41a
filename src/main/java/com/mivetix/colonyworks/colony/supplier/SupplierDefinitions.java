package com.mivetix.colonyworks.colony.supplier;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-building supplier definitions, declared by data pack:
 * {@code data/<ns>/supplier_definitions/<building>.json}.
 *
 * <p>Each file maps a building registry id to a list of tiers:
 * <pre>
 * { "tiers": [
 *     { "min_level": 2, "items": ["minecolonies:cabbage", "#c:crops/cabbage"] },
 *     { "min_level": 1, "items": ["minecolonies:hay_block"] }
 *   ]
 * }
 * </pre>
 * {@code items} entries are item ids or {@code #tag} references (tags resolve at lookup time).
 * Expansion picks the highest tier whose {@code min_level} the building meets.
 */
public final class SupplierDefinitions {

    /**
     * Files are read from the supplier_definitions data directory.
     */
    private static final TieredItemDefinitions DEFS =
            new TieredItemDefinitions("supplier_definitions");

    private SupplierDefinitions() {
    }

    /** The supplier item set for {@code building} at {@code level}. */
    public static Set<Item> suppliedBy(@Nullable final ResourceLocation building, final int level) {
        // Empty for a null or unknown building, a level of zero or below, or a level under every
        // tier.
        return DEFS.itemsFor(building, level);
    }

    /** The items declared in the building's {@code requestable_inputs}; empty when none. */
    public static Set<Item> requestableInputsFor(@Nullable final ResourceLocation building) {
        // Only concrete item ids appear here; tags are rejected when the file loads.
        return DEFS.requestableInputsFor(building);
    }

    /** Drops the cached resolved item sets. */
    public static void clearResolvedCache() {
        DEFS.clearResolvedCache();
    }

    /**
     * Registering the loader reloads definitions with data packs and clears the resolved sets.
     */
    public static void onAddReloadListeners(final AddReloadListenerEvent event) {
        event.addListener(DEFS.createLoader());
    }
}
