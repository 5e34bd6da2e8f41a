package com.mivetix.colonyworks.colony.pollution;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of per-colony pollution state, keyed by dimension and colony id. {@link #onServerTick()}
 * recomputes every server-side colony once per {@code TICK_INTERVAL} calls.
 */
public final class PollutionManager {

    /** Server ticks between recomputes (≈5s at 20 TPS). */
    private static final int TICK_INTERVAL = 100;

    /**
     * The key joins dimension and colony id so the same id in two dimensions stays separate.
     */
    private static final Map<String, ColonyPollution> BY_COLONY = new ConcurrentHashMap<>();
    /**
     * The first recompute happens on the 100th call. The counter returns to 0 after each run.
     */
    private static int tickCounter = 0;

    private PollutionManager() {
    }

    private static String key(ResourceLocation dimension, int colonyId) {
        return dimension + ":" + colonyId;
    }

    public static ColonyPollution getOrCreate(IColony colony) {
        // The entry binds the IColony instance it was created with and is removed only by clear().
        return BY_COLONY.computeIfAbsent(key(colony.getDimension().location(), colony.getID()),
                k -> new ColonyPollution(colony));
    }

    /**
     * A citizen's happiness factor. A citizen whose colony has never been ticked has no
     * {@link ColonyPollution} entry and gets exactly 1.0. Never throws.
     */
    public static double factorFor(ICitizenData citizen) {
        // A missing colony, or one never ticked, yields 1.0 instead of throwing.
        if (citizen == null || citizen.getColony() == null) return 1.0;
        IColony colony = citizen.getColony();
        ColonyPollution p = BY_COLONY.get(key(colony.getDimension().location(), colony.getID()));
        return p == null ? 1.0 : p.factorFor(citizen.getId());
    }

    /**
     * The computed exposure (0..1) for a citizen, or 0 when no colony is resolvable or the colony
     * has not been ticked yet.
     */
    public static double exposureFor(ICitizenData citizen) {
        if (citizen == null || citizen.getColony() == null) return 0;
        IColony colony = citizen.getColony();
        ColonyPollution p = BY_COLONY.get(key(colony.getDimension().location(), colony.getID()));
        return p == null ? 0 : p.exposureOf(citizen.getId());
    }

    /** Every {@code TICK_INTERVAL} calls, refreshes all colonies that have a server-side world. */
    public static void onServerTick() {
        if (++tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            // Skips colonies with no world or a client-side world.
            if (colony.getWorld() == null || colony.getWorld().isClientSide()) continue;
            getOrCreate(colony).tick();
        }
    }

    /** Drops all per-colony state and resets the tick counter. */
    public static void clear() {
        // State is rebuilt on the next recompute, and each colony's smoke milestone can fire
        // again.
        BY_COLONY.clear();
        tickCounter = 0;
    }
}
