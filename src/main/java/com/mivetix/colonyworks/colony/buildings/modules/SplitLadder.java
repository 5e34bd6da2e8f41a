package com.mivetix.colonyworks.colony.buildings.modules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The split ladder: maps each split-output item to the higher-tier item that can be split into it
 * (iron/copper/gold nugget from ingot, ingot from block).
 *
 * <p>Touches only JDK and registry types.</p>
 */
public final class SplitLadder {

    private SplitLadder() {}

    /**
     * Split-OUTPUT item id → split-INPUT item id.
     *
     * <p>The copper nugget is Create's; vanilla has none.</p>
     */
    public static final Map<String, String> SPLIT_INPUT_IDS = Map.of(
        "minecraft:iron_nugget", "minecraft:iron_ingot",
        "minecraft:iron_ingot", "minecraft:iron_block",
        "create:copper_nugget", "minecraft:copper_ingot",
        "minecraft:copper_ingot", "minecraft:copper_block",
        "minecraft:gold_nugget", "minecraft:gold_ingot",
        "minecraft:gold_ingot", "minecraft:gold_block"
    );

    /** Pure mapping lookup: whether {@code output} has a split input. Generic so it needs no item registry. */
    public static <T> boolean isSplitOutput(T output, Map<T, T> splitInput) {
        // Kept generic so the same rule works on id strings as well as resolved items.
        return splitInput.containsKey(output);
    }

    /** Resolved item → input-item view. Entries that don't resolve are skipped. */
    public static Map<Item, Item> splitInputItems() {
        Map<Item, Item> m = new HashMap<>();
        for (Map.Entry<String, String> e : SPLIT_INPUT_IDS.entrySet()) {
            Item out = itemOf(e.getKey());
            Item in = itemOf(e.getValue());
            // Ids that fail to parse or aren't registered resolve to air and are dropped; without
            // Create, the copper-nugget entry disappears.
            if (out != Items.AIR && in != Items.AIR) m.put(out, in);
        }
        return m;
    }

    /** The set of resolved split-output items. */
    public static Set<Item> splitOutputItems() {
        // Builds a fresh, mutable set on every call.
        return new HashSet<>(splitInputItems().keySet());
    }

    private static Item itemOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse returns null for malformed ids, which are treated as air.
        return rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
    }

    /**
     * Whether {@code item} is on hand, or can be reached by splitting a higher tier of the ladder that
     * is on hand. {@code seen} guards against cycles.
     */
    private static <T> boolean satisfiable(T item, Map<T, T> splitInput, Predicate<T> onHand, Set<T> seen) {
        // Stock is tested before the cycle guard, so an item already visited still succeeds if it
        // is on hand.
        if (onHand.test(item)) return true;
        // seen.add returns false on a revisit, which ends any cycle in the map.
        if (!seen.add(item)) return false;
        T higher = splitInput.get(item);
        // The chain stops at an item with no entry; for example, iron_nugget goes to iron_ingot,
        // then iron_block, then ends.
        return higher != null && satisfiable(higher, splitInput, onHand, seen);
    }

    /**
     * An output is claimable if it has no split input, or if its split input is
     * {@linkplain #satisfiable satisfiable}.
     */
    public static <T> boolean claimable(T output, Map<T, T> splitInput, Predicate<T> onHand) {
        T input = splitInput.get(output);
        // The output's own stock is never tested, only its input chain: iron_nugget is claimable
        // when iron_ingot or iron_block is on hand. An output with no input is always claimable.
        return input == null || satisfiable(input, splitInput, onHand, new HashSet<>());
    }
}
