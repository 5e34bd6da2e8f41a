package com.mivetix.colonyworks.compat;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Re-tunes the Create logistics frequencies baked into this mod's schematics to
 * per-building ids, using {@link FreqRetuneEngine} over a building's corners.
 */
public final class FreqRetuner {

    private static final Logger LOGGER = LoggerFactory.getLogger(FreqRetuner.class);

    /**
     * The prefix namespaces the hashed identity so these ids cannot collide with names hashed for
     * other purposes.
     */
    private static final String PREFIX = "colonyworks-freq:";

    private FreqRetuner() {
    }

    /** The baked Create frequency UUIDs shipped in the schematics, each mapped to the
     *  slot name used to derive the fresh per-building id. An id not here is foreign
     *  and never touched. */
    private static final Map<UUID, String> KNOWN_BAKED = Map.of(
            UUID.fromString("8c237ee6-d006-4210-a7d4-bf75184c5309"), "brass_foundry_a",
            UUID.fromString("1e20a023-8493-438e-85d8-276d8a81814c"), "locomotive_works_a",
            UUID.fromString("801b1171-48e2-4380-adcf-a6d076627797"), "locomotive_works_b",
            UUID.fromString("2ef48bc2-b61a-43d5-9afa-719433540846"), "reagent_works_a",
            UUID.fromString("40d26527-fb13-4c31-8c9d-cf9f13164810"), "crafter_module_a",
            UUID.fromString("e039cbba-0ea4-4d55-960e-1ffbb15f8601"), "alloy_module_a",
            UUID.fromString("81f6d5d3-9687-467c-b9bd-bbb9a064b2d3"), "alloy_module_a",
            UUID.fromString("b059267c-c4a4-4917-8797-ce33d82fcc21"), "alloy_module_a");

    /** Whether {@code id} is one of the known shared baked networks. */
    public static boolean isKnownBaked(@Nullable UUID id) {
        // The null check is required because Map.of's containsKey throws on a null key.
        return id != null && KNOWN_BAKED.containsKey(id);
    }

    /** The full baked-id map (id → slot name). */
    @NotNull
    public static Map<UUID, String> knownBakedSlots() {
        // This returns the Map.of instance itself, which is unmodifiable.
        return KNOWN_BAKED;
    }

    /**
     * Derive a fresh, deterministic, per-instance Create network id for a shared
     * baked slot, scoped to the dimension, colony and building position.
     */
    @NotNull
    public static UUID derive(@NotNull String dimension, int colonyId,
                              @NotNull BlockPos buildingPos, @NotNull String slotName) {
        // The identity string looks like
        // "colonyworks-freq:minecraft:overworld:3:100,64,-20:brass_foundry_a". The same inputs
        // always yield the same UUID, and any change to dimension, colony, position or slot yields
        // a different one.
        String identity = PREFIX + dimension + ":" + colonyId + ":" + buildingPos.getX()
                + "," + buildingPos.getY() + "," + buildingPos.getZ() + ":" + slotName;
        // This produces a name-based (type 3, MD5) UUID, so the result is deterministic across
        // runs.
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Re-tune a building's region to per-building frequencies.
     *
     * @return the number of frequency endpoints rewired, or {@code -1} when the building
     *         has no colony / no server level / no corners (the no-op cases).
     */
    public static int retuneBuilding(@NotNull IBuilding building) {
        // -1 separates "nothing could be scanned" from 0, which means scanned but nothing rewired.
        IColony colony = building.getColony();
        if (colony == null) {
            return -1;
        }
        Level level = colony.getWorld();
        if (level == null || level.isClientSide()) {
            return -1;
        }
        if (building.getCorners() == null || building.getCorners().getA() == null
                || building.getCorners().getB() == null) {
            return -1;
        }
        String dimension = colony.getDimension().location().toString();
        int colonyId = colony.getID();
        BlockPos buildingPos = building.getPosition();

        // The address map is empty, so ports are never readdressed. Bounds are inflated by one
        // block.
        FreqRetuneEngine.Spec spec = new FreqRetuneEngine.Spec(
                KNOWN_BAKED,
                slot -> derive(dimension, colonyId, buildingPos, slot),
                Map.of(),
                1,
                "[ColonyWorks]");
        FreqRetuneEngine.Result result = FreqRetuneEngine.run(level, building.getCorners(), spec);
        // Since no ports are readdressed, a change here always means at least one link or panel
        // was re-tuned.
        if (result.anyChange()) {
            LOGGER.info("[ColonyWorks] FreqRetuner: re-tuned {} baked Create logistics frequencies ({}) at {} {} to per-building networks",
                    result.freqsRetuned(), result.oldFreqs,
                    building.getClass().getSimpleName(), buildingPos.toShortString());
            // Surface any baked network left with registered links after the re-tune;
            // such links need a manual re-tune.
            FreqRetuneEngine.orphanedBaked(result.oldFreqs).forEach((oldFreq, count) ->
                    LOGGER.warn("[ColonyWorks] FreqRetuner: old baked freq {} still has {} registered link(s) after re-tuning {} at {} \u2014 those are player-placed links on the shared blueprint network; re-tune them by hand",
                            oldFreq, count, building.getClass().getSimpleName(), buildingPos.toShortString()));
        }
        // Links plus panels only; this can be 0 when the building had no baked endpoints.
        return result.freqsRetuned();
    }
}
