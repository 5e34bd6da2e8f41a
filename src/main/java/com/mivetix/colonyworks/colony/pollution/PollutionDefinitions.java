package com.mivetix.colonyworks.colony.pollution;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datapack-loadable per-building pollution. A {@code SimpleJsonResourceReloadListener} reads
 * every JSON file in {@code data/<namespace>/pollution_definitions/<id...>.json}; the filepath
 * (relative to the directory, minus {@code .json}) is the building type's registry id.
 *
 * <p><b>Module mode:</b> pollution on modules uses the reserved {@code module/} prefix — a JSON at
 * {@code data/colonyworks/pollution_definitions/module/<moduleId>.json} holds tiers keyed on the
 * module's building level, with the same flat {@code tiers} schema.
 *
 * <p>Parsed defs cache in a volatile map; reads are lock-free. File schema (a flat list of
 * emission steps; the effective {@code emission} is the entry with the highest
 * {@code min_level <= level}, else {@code 0.0}):
 * <pre>
 *   { "tiers": [ {"min_level": 1, "emission": 1.0}, {"min_level": 3, "emission": 1.6} ] }
 * </pre>
 */
public final class PollutionDefinitions {

    private static final Logger LOGGER = LoggerFactory.getLogger(PollutionDefinitions.class);
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "pollution_definitions";

    /** Reserved path segment selecting module-mode definitions (see class doc). */
    private static final String MODULE_PREFIX = "module/";

    /** One {@code min_level} emission step of a building's level curve. */
    public record Tier(int minLevel, double emission) {}

    /**
     * Replaced wholesale by the loader, never mutated. Readers see either the old map or the new
     * one, never a half-built one. Empty until the first reload.
     */
    private static volatile Map<ResourceLocation, List<Tier>> defs = Map.of();

    private PollutionDefinitions() {}

    /**
     * Effective emission for {@code building} at {@code level}: the highest {@code min_level <= level}
     * step, else 0. Returns 0 for unknown buildings or a null id. Always {@code >= 0}.
     */
    public static double emissionFor(@Nullable ResourceLocation building, int level) {
        if (building == null) return 0;
        return pick(defs.get(building), level);
    }

    /**
     * Effective emission for an installed module of type {@code moduleTypeId} at {@code level}, from
     * its {@code module/<id>.json}. 0 for a null id or a module with no definition. Always {@code >= 0}.
     */
    public static double moduleEmissionFor(@Nullable String moduleTypeId, int level) {
        if (moduleTypeId == null) return 0;
        // Module definitions always live under the colonyworks namespace, at path
        // module/<moduleTypeId>, whatever namespace the module type uses.
        return pick(defs.get(ResourceLocation.fromNamespaceAndPath(
                "colonyworks", MODULE_PREFIX + moduleTypeId)), level);
    }

    /** True if any pollution definition exists for {@code building}. */
    public static boolean isEmitter(@Nullable ResourceLocation building) {
        return building != null && defs.containsKey(building);
    }

    /**
     * All defined pollution-emitter registry ids — buildings and module definitions under the
     * reserved {@code module/} prefix.
     */
    public static Set<ResourceLocation> definedIds() {
        // Backed by an immutable map, so callers cannot change the set.
        return defs.keySet();
    }

    /**
     * File order does not matter. With tiers {1:1.0, 3:1.6}, level 0 gives 0, level 2 gives 1.0
     * and level 5 gives 1.6. For a duplicate min_level the first listed wins.
     */
    private static double pick(@Nullable List<Tier> tiers, int level) {
        if (tiers == null) return 0;
        double best = 0;
        int bestLevel = Integer.MIN_VALUE;
        for (Tier t : tiers) {
            if (t.minLevel() <= level && t.minLevel() > bestLevel) {
                bestLevel = t.minLevel();
                best = t.emission();
            }
        }
        // Floor at 0 so nothing downstream ever sees negative emission.
        return Math.max(0, best);
    }

    /** Parses the {@code tiers} array of one definition; rejects negative emission. */
    public static List<Tier> parseTiers(JsonObject obj) {
        List<Tier> tiers = new ArrayList<>();
        // A missing "tiers" yields null here and the loop throws, so the loader skips the file. An
        // empty array parses, making the building an emitter with 0 emission.
        for (JsonElement el : obj.getAsJsonArray("tiers")) {
            JsonObject t = el.getAsJsonObject();
            int minLevel = t.get("min_level").getAsInt();
            double emission = t.get("emission").getAsDouble();
            if (emission < 0) throw new IllegalArgumentException(
                    "emission must be >= 0 (min_level " + minLevel + ")");
            tiers.add(new Tier(minLevel, emission));
        }
        // Immutable, so the cached tier lists cannot be altered after loading.
        return List.copyOf(tiers);
    }

    /**
     * Must be registered on AddReloadListenerEvent, or defs stays empty and nothing emits.
     */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        Loader() {
            super(GSON, DIRECTORY);
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager rm,
                             ProfilerFiller profiler) {
            Map<ResourceLocation, List<Tier>> parsed = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : map.entrySet()) {
                try {
                    parsed.put(entry.getKey(), parseTiers(entry.getValue().getAsJsonObject()));
                } catch (Exception ex) {
                    // Malformed or missing emission/min_level: skip this file (that building runs
                    // clean) rather than aborting the whole reload.
                    LOGGER.error("[ColonyWorks] invalid {} {}: {}",
                            DIRECTORY, entry.getKey(), ex.getMessage());
                }
            }
            // Files that failed to parse are absent, so isEmitter is false for them.
            defs = Map.copyOf(parsed);
            LOGGER.info("[ColonyWorks] Loaded {} pollution definition(s)", parsed.size());
        }
    }
}
