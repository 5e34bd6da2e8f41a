package com.mivetix.colonyworks.stockkeeper.compat.create;

import com.mivetix.colonyworks.compat.FreqRetuneEngine;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Tuple;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates placed blocks that still carry baked network ids onto the per-building derived ids,
 * and re-addresses the baked delivery/inbound addresses to the per-building ones.
 */
public final class FreqRetuner {

    private static final Logger LOGGER = LoggerFactory.getLogger(FreqRetuner.class);

    private static final String PREFIX = "supplylines-freq:";

    /** Slot name for the stock keeper main network. */
    public static final String SLOT_SK_MAIN = "sk_main";

    /** Baked delivery address that gets re-addressed to the building's derived delivery address. */
    public static final String LEGACY_BAKED_ADDRESS = "SK_Deliveries";

    /** Baked inbound address that gets re-addressed to the derived delivery address plus "-in". */
    public static final String BAKED_INBOUND_ADDRESS = "SK_Inbound";

    /** Suffix appended to a delivery address to form its inbound address. */
    public static final String INBOUND_SUFFIX = "-in";

    /** Baked network ids, mapped to their slot. */
    private static final Map<UUID, String> KNOWN_BAKED = Map.of(
            UUID.fromString("d87361b6-66d6-499f-91ed-83074eeb6d4f"), SLOT_SK_MAIN,
            UUID.fromString("a6efe610-be37-4688-872e-fcdcf4100650"), SLOT_SK_MAIN,
            UUID.fromString("f15ad03b-c9b4-438a-8b4c-703d5f570bfe"), SLOT_SK_MAIN);

    private FreqRetuner() {}

    /** Whether the given frequency is one of the known baked network ids. */
    public static boolean isKnownBakedFreq(@Nullable UUID freq) {
        return freq != null && KNOWN_BAKED.containsKey(freq);
    }

    /** The slot a baked network id belongs to, or null if it is not a known baked id. */
    @Nullable
    public static String slotForBakedFreq(@Nullable UUID bakedFreq) {
        // All three baked ids map to the same slot, so every one of them retunes to one derived id
        // per building.
        return bakedFreq == null ? null : KNOWN_BAKED.get(bakedFreq);
    }

    /** The per-building network id for a slot, derived by name from dimension, colony, position and slot. */
    public static UUID deriveNetworkId(String dimension, int colonyId, BlockPos buildingPos, String slotName) {
        // Colony and hut position are part of the identity, so two huts never share an id. Moving
        // a hut gives it a new id, and blocks tuned to the old one are not matched again.
        String identity = PREFIX + dimension + ':' + colonyId + ':'
                + buildingPos.getX() + ',' + buildingPos.getY() + ',' + buildingPos.getZ()
                + ':' + slotName;
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    /** The per-building delivery address: "SK-<colonyId>-<base36 hut position>". */
    public static String deriveDeliveryAddress(int colonyId, BlockPos hutPos) {
        // Same packing as the depot catcher address, with an "SK-" prefix. The inbound address is
        // this value plus INBOUND_SUFFIX.
        return "SK-" + colonyId + '-' + Long.toUnsignedString(hutPos.asLong(), 36);
    }

    /** Glob matching the inbound addresses of every building in one colony: "SK-<colonyId>-*-in". */
    public static String importDeliveryGlob(int colonyId) {
        // The dash after the colony id stops colony 1's glob "SK-1-*-in" from matching colony 12's
        // "SK-12-..." addresses.
        return "SK-" + colonyId + "-*-in";
    }

    /** Edits counted by one building retune. */
    public static final class RetuneResult {
        /** Links whose frequency was retuned. */
        public int linksRetuned;
        /** Frequency panels that were retuned. */
        public int panelsRetuned;
        /** Ports whose address was re-addressed. */
        public int frogportsReaddressed;
        public boolean anyChange() {
            return linksRetuned > 0 || panelsRetuned > 0 || frogportsReaddressed > 0;
        }
    }

    /**
     * Retunes the baked network ids inside one building's bounds to the building's derived ids and
     * re-addresses the baked delivery/inbound addresses. Baked ids that still have registered links
     * outside the bounds are logged as orphans.
     *
     * @param level  the hut's level
     * @param corners the building's corners
     * @param dimension colony dimension (level id string)
     * @param colonyId colony id
     * @param buildingPos the hut position
     * @param deliveryAddress this hut's derived delivery address (see {@link #deriveDeliveryAddress})
     */
    public static RetuneResult retuneBuilding(Level level, Tuple<BlockPos, BlockPos> corners,
                                              String dimension, int colonyId,
                                              BlockPos buildingPos, String deliveryAddress) {
        RetuneResult result = new RetuneResult();
        // These cases return an all-zero result, so anyChange() is false. Callers cannot tell them
        // apart from a retune that found nothing.
        if (level == null || level.isClientSide() || corners == null) return result;

        // The inbound target must stay delivery address plus "-in", or retuned ports fall outside
        // importDeliveryGlob.
        FreqRetuneEngine.Result engineResult = FreqRetuneEngine.run(level, corners,
                new FreqRetuneEngine.Spec(KNOWN_BAKED,
                        slot -> deriveNetworkId(dimension, colonyId, buildingPos, slot),
                        Map.of(
                                LEGACY_BAKED_ADDRESS, deliveryAddress,
                                BAKED_INBOUND_ADDRESS, deliveryAddress + INBOUND_SUFFIX),
                        0,
                        "[Migration]"));
        result.linksRetuned = engineResult.linksRetuned;
        result.panelsRetuned = engineResult.panelsRetuned;
        result.frogportsReaddressed = engineResult.portsReaddressed;

        // Orphans are only logged, never retuned. Blocks outside the bounds keep the baked id
        // until changed by hand.
        FreqRetuneEngine.orphanedBaked(engineResult.oldFreqs).forEach((oldFreq, count) ->
                LOGGER.warn("{} Old baked frequency {} still has {} registered link(s) outside this building's bounds - these are orphans the player must re-tune by hand (wrench a re-tuned block, then apply it to each orphan)",
                        new Object[]{"[Migration]", oldFreq, count}));
        return result;
    }
}
