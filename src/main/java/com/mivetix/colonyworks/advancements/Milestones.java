package com.mivetix.colonyworks.advancements;

import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.util.AdvancementUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Single fire-point for ColonyWorks progression advancements.
 *
 * <p>Server-side code anywhere in the mod can grant a milestone through
 * {@link #fire(ServerPlayer, String)} (per player) or {@link #fireForColony(IColony, String)}
 * (all players of a colony).
 */
public final class Milestones {

    // ── Milestone IDs ───────────────────────────────────────────────

    public static final String COLONY_FOUNDED        = "colony_founded";
    /**
     * These strings are passed unchanged to the milestone trigger, so renaming a value changes the
     * string every caller fires from then on.
     */
    public static final String SECOND_COLONY         = "second_colony";
    public static final String RECIPE_TAUGHT         = "recipe_taught";
    public static final String PIT_FIRST_PRODUCTION  = "pit_first_production";
    public static final String RESEARCH_STARTED      = "research_started";
    public static final String RESEARCH_CAPSTONE     = "research_capstone";
    public static final String CHAIN_SHIPMENT        = "chain_shipment";
    public static final String INTERCOLONY_DELIVERY  = "intercolony_delivery";
    public static final String CONTRACT_CYCLE        = "contract_cycle";
    public static final String FOREIGN_TRADE         = "foreign_trade";
    public static final String SMOKE                 = "smoke";

    private Milestones() {}

    /** Fire a milestone for a single player. */
    public static void fire(ServerPlayer player, String milestone) {
        // MILESTONE is a deferred holder, so this works only after trigger registration has run.
        ModCriterionTriggers.MILESTONE.get().trigger(player, milestone);
    }

    /** Fire a milestone for the players of this colony. */
    public static void fireForColony(IColony colony, String milestone) {
        // A null colony is silently ignored, so callers need no null check of their own.
        if (colony == null) return;
        AdvancementUtils.TriggerAdvancementPlayersForColony(colony, p -> fire(p, milestone));
    }

    // ── pit_first_production: per-colony firing + throttled polling ─

    /**
     * Per-colony kill-switch. Once seen, no further work happens for that colony.
     * Keyed by {@code dimension#colonyId} because colony IDs are only unique per dimension.
     */
    private static final Set<String> pitFiredColonies = ConcurrentHashMap.newKeySet();

    /**
     * Map value: {@code worldGameTime} when this building may next be scanned. At most one scan
     * per building per {@link #PIT_SCAN_PERIOD_TICKS} window.
     */
    private static final Map<String, Long> pitNextScanTick = new ConcurrentHashMap<>();

    /** Re-scan window for an unfired (colony, building) pair. */
    private static final int PIT_SCAN_PERIOD_TICKS = 100;

    /**
     * Looks up the items the building's schematic supplies at its current level
     * ({@link SupplierDefinitions#suppliedBy}) and fires {@link #PIT_FIRST_PRODUCTION} for the
     * colony once at least one of them is found in the building's inventories
     * ({@link InventoryUtils#getCountFromBuilding}).
     *
     * <p>Throttling: each building is scanned at most once per {@link #PIT_SCAN_PERIOD_TICKS}
     * ticks, and a colony is never scanned again once it has fired.
     */
    public static void observePitProduction(IBuilding building) {
        IColony colony = building.getColony();
        // Only server-side colonies with a world are handled; the game time read below needs the
        // world.
        if (colony == null || colony.getWorld() == null || colony.getWorld().isClientSide()) return;

        String colonyKey = colonyKey(colony);
        // The kill-switch is checked first, so a colony that has fired costs one set lookup per
        // call and nothing more.
        if (pitFiredColonies.contains(colonyKey)) return;            // colony already done — silent no-op

        final long now = colony.getWorld().getGameTime();
        // The packed block position is appended to the dimension-aware colony key, so buildings at
        // equal positions in different dimensions never share a throttle entry.
        final String buildingKey = colonyKey + "@" + building.getPosition().asLong();
        final Long nextScan = pitNextScanTick.get(buildingKey);
        // A building with no entry yet is scanned on its first call.
        if (nextScan != null && now < nextScan) return;              // throttle per building
        // The next allowed tick is stored before scanning, so a scan that finds nothing or returns
        // early still waits a full window. For example, a scan at tick 1000 blocks the next one
        // until tick 1100.
        pitNextScanTick.put(buildingKey, now + PIT_SCAN_PERIOD_TICKS);

        final String schematic = building.getSchematicName();
        // The supplier id is colonyworks:<schematic name>, so the schematic name must be a valid
        // resource path or this call throws.
        final ResourceLocation supplierId = ResourceLocation.fromNamespaceAndPath(
                "colonyworks", schematic);
        final Set<Item> products = SupplierDefinitions.suppliedBy(supplierId, building.getBuildingLevel());
        // The throttle entry is already set, so a non-supplying building is still checked again
        // only every 100 ticks, for example after it levels up.
        if (products.isEmpty()) return; // building supplies nothing, nothing to watch

        // This value is a total count of matching items across the building's inventories, not a
        // stack index; any value above zero means production has started.
        final int firstStack = InventoryUtils.getCountFromBuilding(
                building, stack -> products.contains(stack.getItem()));
        if (firstStack > 0) {
            // The colony is marked before firing, so a later call returns at the kill-switch
            // check.
            pitFiredColonies.add(colonyKey);
            fireForColony(colony, PIT_FIRST_PRODUCTION);
        }
    }

    /**
     * One-shot fire for a pit building. Routes through the per-colony kill-switch so
     * {@link #observePitProduction} won't fire again for the same colony.
     *
     * @param building Pit building that was completed.
     */
    public static void observePitCompletion(IBuilding building) {
        IColony colony = building.getColony();
        if (colony == null || colony.getWorld() == null || colony.getWorld().isClientSide()) return;

        final String colonyKey = colonyKey(colony);
        // This shares the kill-switch with observePitProduction, so whichever path runs first
        // fires the milestone and the other then does nothing for that colony.
        if (pitFiredColonies.contains(colonyKey)) return;
        pitFiredColonies.add(colonyKey);
        fireForColony(colony, PIT_FIRST_PRODUCTION);
    }

    private static String colonyKey(IColony colony) {
        // Example key: "minecraft:overworld#3". The dimension is included because colony ids
        // repeat across dimensions.
        return colony.getDimension().location() + "#" + colony.getID();
    }

    /** Drop session-scoped per-colony pit-firing state. Does NOT clear advancement progress. */
    public static void clearSessionTracking() {
        // This state lives only in memory, so after clearing, colonies are scanned again and may
        // fire the milestone again.
        pitFiredColonies.clear();
        pitNextScanTick.clear();
    }
}
