/*
 * Parses a datapack JSON directory into per-building tier lists and optional requestable-input
 * sets, and answers item-set lookups by building and level. The Loader from createLoader parses
 * every file on reload, sorts each building's tiers by min_level descending, swaps fresh immutable
 * maps into the volatile fields and empties the lookup cache. itemsFor takes the first tier the
 * level meets, expands its ids and tags into items, and keeps the result per building and level
 * until the next reload or clearResolvedCache. A cached set holds the tag members seen when it was
 * first resolved.
 */
package com.mivetix.colonyworks.colony.supplier;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared foundation for per-building tiered item definitions: a datapack JSON directory
 * mapping a building registry id to a list of tiers, each with a {@code min_level} and a set
 * of item ids or {@code #tag} references (tags resolve at lookup time).
 *
 * <p>An optional top-level {@code requestable_inputs} array lists concrete item ids the
 * building may request.
 */
public final class TieredItemDefinitions {

    private static final Logger LOGGER = LoggerFactory.getLogger(TieredItemDefinitions.class);
    private static final Gson GSON = new Gson();

    private record Tier(int minLevel, List<String> entries) {
    }

    private record Key(ResourceLocation building, int level) {
    }

    private final String directory;
    /**
     * Replaced as a whole by Loader.apply, never mutated, so readers see either the old map or the
     * new one.
     */
    private volatile Map<ResourceLocation, List<Tier>> defs = Map.of();
    /** Per-building requestable inputs; optional, parsed alongside the definitions. */
    private volatile Map<ResourceLocation, Set<Item>> requestableInputs = Map.of();
    /**
     * Keyed by exact level, not by tier: levels 2 and 3 that fall into the same tier each get
     * their own cached copy.
     */
    private final Map<Key, Set<Item>> resolved = new ConcurrentHashMap<>();

    public TieredItemDefinitions(final String directory) {
        this.directory = directory;
    }

    /** The item set for {@code building} at {@code level}; empty when the building is unknown. */
    public Set<Item> itemsFor(@Nullable final ResourceLocation building, final int level) {
        // A null building or a level of zero or below returns empty without touching the cache.
        if (building == null || level <= 0) {
            return Set.of();
        }
        final List<Tier> tiers = defs.get(building);
        if (tiers == null || tiers.isEmpty()) {
            return Set.of();
        }
        // Example: tiers sorted as min_level 2 then 1; level 3 resolves the min 2 entries, level 1
        // the min 1 entries. A level below every threshold caches an empty set.
        return resolved.computeIfAbsent(new Key(building, level), k -> resolve(tiers, level));
    }

    private Set<Item> resolve(final List<Tier> tiers, final int level) {
        // Tiers are sorted highest-min_level first; pick the first whose threshold level meets.
        for (final Tier t : tiers) {
            // Relies on the descending order set by parseTiers; with ascending order a low tier
            // would win for every level.
            if (level >= t.minLevel()) {
                return resolveEntries(t.entries());
            }
        }
        return Set.of();
    }

    private Set<Item> resolveEntries(final List<String> entries) {
        final Set<Item> out = new HashSet<>();
        for (final String e : entries) {
            // A tag expands to its current members; an unknown but well-formed tag adds nothing
            // and logs nothing, since getTagOrEmpty yields no holders.
            if (e.startsWith("#")) {
                final ResourceLocation tagId = ResourceLocation.tryParse(e.substring(1));
                if (tagId == null) {
                    LOGGER.warn("[ColonyWorks] {}: malformed tag '{}'", directory, e);
                    continue;
                }
                final TagKey<Item> tag = TagKey.create(
                        Registries.ITEM, tagId);
                for (final Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                    out.add(h.value());
                }
            } else {
                final ResourceLocation rl = ResourceLocation.tryParse(e);
                // A malformed id and an unregistered id both end up as AIR, since the item
                // registry returns its default for unknown ids; an explicit air entry is therefore
                // also warned about and dropped.
                final Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
                if (item != Items.AIR) {
                    out.add(item);
                } else {
                    LOGGER.warn("[ColonyWorks] {}: unknown item id '{}'", directory, e);
                }
            }
        }
        // Immutable, so the same cached instance can be returned to every caller.
        return Set.copyOf(out);
    }

    /** The building's declared requestable inputs; empty when it declares none. */
    public Set<Item> requestableInputsFor(@Nullable final ResourceLocation building) {
        if (building == null) {
            return Set.of();
        }
        return requestableInputs.getOrDefault(building, Set.of());
    }

    /** Drops the resolved item-set cache. */
    public void clearResolvedCache() {
        resolved.clear();
    }

    /** Parses the optional {@code requestable_inputs} array; tags and unknown item ids
     *  are rejected with an exception. */
    public static Set<Item> parseRequestableInputs(
            final JsonObject obj, final ResourceLocation file) {
        // An absent key gives an empty set; unlike tier entries, a tag or unknown id here throws
        // instead of being skipped with a warning.
        if (obj == null || !obj.has("requestable_inputs")) {
            return Set.of();
        }
        // Duplicate ids collapse here before the immutable copy.
        final Set<Item> out = new LinkedHashSet<>();
        for (final var el : obj.getAsJsonArray("requestable_inputs")) {
            final String entry = el.getAsString();
            if (entry.startsWith("#")) {
                throw new IllegalArgumentException("requestable_inputs entry '"
                        + entry + "' in " + file + " is a tag; only concrete item ids are allowed");
            }
            final ResourceLocation rl = ResourceLocation.tryParse(entry);
            final Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
            if (item == Items.AIR) {
                throw new IllegalArgumentException("requestable_inputs entry '"
                        + entry + "' in " + file + " does not resolve to a known item");
            }
            out.add(item);
        }
        return Set.copyOf(out);
    }

    public SimpleJsonResourceReloadListener createLoader() {
        return new Loader();
    }

    private final class Loader extends SimpleJsonResourceReloadListener {

        Loader() {
            // The superclass reads every JSON file under this directory in each namespace and
            // hands apply a map keyed by file id without extension, which becomes the building id.
            super(GSON, directory);
        }

        @Override
        protected void apply(final Map<ResourceLocation, JsonElement> map,
                             final ResourceManager rm,
                             final ProfilerFiller profiler) {
            final Map<ResourceLocation, List<Tier>> parsed = new HashMap<>();
            final Map<ResourceLocation, Set<Item>> parsedInputs = new HashMap<>();
            for (final Map.Entry<ResourceLocation, JsonElement> entry : map.entrySet()) {
                try {
                    final JsonObject obj = entry.getValue().getAsJsonObject();
                    // Tiers are stored before requestable_inputs is parsed, so a bad inputs entry
                    // drops only that building's inputs while its tiers stay loaded; a failure in
                    // parseTiers stores nothing for the file.
                    parsed.put(entry.getKey(), parseTiers(obj));
                    final Set<Item> inputs =
                            TieredItemDefinitions.parseRequestableInputs(obj, entry.getKey());
                    // Only non-empty sets are stored; lookups default to empty anyway.
                    if (!inputs.isEmpty()) {
                        parsedInputs.put(entry.getKey(), inputs);
                    }
                } catch (Exception ex) {
                    // A malformed file is logged and skipped so the other files still load.
                    LOGGER.error("[ColonyWorks] invalid {} {}: {}", directory, entry.getKey(), ex.getMessage());
                }
            }
            // The whole load replaces the working set.
            defs = Map.copyOf(parsed);
            requestableInputs = Map.copyOf(parsedInputs);
            // Cleared after the swap so sets resolved from the previous definitions are not served
            // again.
            resolved.clear();
            LOGGER.info("[ColonyWorks] Loaded {} {} definition(s): {}",
                    parsed.size(), directory, parsed.keySet());
        }

        private static List<Tier> parseTiers(final JsonObject obj) {
            final List<Tier> tiers = new ArrayList<>();
            for (final var el : obj.getAsJsonArray("tiers")) {
                final JsonObject t = el.getAsJsonObject();
                // A missing min_level, tiers or items key fails with an exception here, which
                // apply catches, dropping the whole file.
                final int minLevel = t.get("min_level").getAsInt();
                final List<String> items = new ArrayList<>();
                for (final var ie : t.getAsJsonArray("items")) {
                    items.add(ie.getAsString());
                }
                tiers.add(new Tier(minLevel, List.copyOf(items)));
            }
            // List.sort is stable, so among tiers with equal min_level the one listed first in the
            // file wins in resolve.
            tiers.sort(Comparator.comparingInt(Tier::minLevel).reversed());
            return List.copyOf(tiers);
        }
    }
}
