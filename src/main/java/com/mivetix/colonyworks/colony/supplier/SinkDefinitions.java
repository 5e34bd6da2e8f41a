package com.mivetix.colonyworks.colony.supplier;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-building sink definitions, declared by data pack:
 * {@code data/<ns>/sink_definitions/<building>.json} — same {@code min_level}/
 * {@code items|#tags} tier shape as supplier definitions (see {@link SupplierDefinitions} for
 * the format).
 */
public final class SinkDefinitions {

    /**
     * Files are read from the sink_definitions data directory.
     */
    private static final TieredItemDefinitions DEFS = new TieredItemDefinitions("sink_definitions");

    private SinkDefinitions() {
    }

    /** The sink item set for {@code building} at {@code level}. */
    public static Set<Item> sinksFor(@Nullable final ResourceLocation building, final int level) {
        // Empty when the building is null or unknown, or the level is zero or below.
        return DEFS.itemsFor(building, level);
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
