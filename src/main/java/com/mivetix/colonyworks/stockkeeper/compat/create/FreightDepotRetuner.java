package com.mivetix.colonyworks.stockkeeper.compat.create;

import com.mivetix.colonyworks.compat.FreqRetuneEngine;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class FreightDepotRetuner {

    /**
     * This prefix is hashed into every derived id and differs from the stock keeper one, so a
     * depot and a hut at the same position and slot get different ids. Changing it strands blocks
     * that were already retuned.
     */
    private static final String PREFIX = "colonyworks-depot:";
    public static final String SLOT_STAGE = "fd_stage";
    /** Baked Send Location address that gets re-addressed to the depot's derived catcher address. */
    public static final String BAKED_CATCHER_ADDRESS = "SK_Outbound";

    /** Baked network ids, mapped to their slot. */
    private static final Map<UUID, String> KNOWN_BAKED = Map.of(
            UUID.fromString("25d6b5c7-088d-49e7-ac33-e5f7c1eced14"), SLOT_STAGE);

    private FreightDepotRetuner() {}

    /** Whether the given frequency is one of the known baked network ids. */
    public static boolean isKnownBakedFreq(UUID freq) {
        return freq != null && KNOWN_BAKED.containsKey(freq);
    }

    /**
     * A name-based UUID: the same dimension, colony, position and slot always give the same id, so
     * running the retune again changes nothing.
     */
    public static UUID deriveNetworkId(String dimension, int colonyId, BlockPos depotPos, String slotName) {
        String identity = PREFIX + dimension + ':' + colonyId + ':'
                + depotPos.getX() + ',' + depotPos.getY() + ',' + depotPos.getZ() + ':' + slotName;
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    /** Derived catcher address: "FD-<colonyId>-<base36 depot position>". */
    public static String deriveCatcherAddress(int colonyId, BlockPos depotPos) {
        // The unsigned form keeps a negative packed position from adding a minus sign. A different
        // position, not only a different colony, gives a different address.
        return "FD-" + colonyId + '-' + Long.toUnsignedString(depotPos.asLong(), 36);
    }

    /** Derived inbound address: the stock keeper delivery address for the depot plus "-in". */
    public static String deriveInboundAddress(int colonyId, BlockPos depotPos) {
        // Built on the stock keeper delivery address, so it has the form "SK-<colonyId>-<pos>-in"
        // and matches that colony's import glob.
        return FreqRetuner.deriveDeliveryAddress(colonyId, depotPos) + "-in";
    }

    /**
     * Retunes the baked network ids and re-addresses the baked Send Location stations inside the
     * depot's bounds to the depot's derived values. Returns the number of changes, or -1 when the
     * building cannot be retuned (no colony, no server level, or no corners).
     */
    public static int retuneBuilding(IBuilding building) {
        IColony colony = building.getColony();
        if (colony == null) return -1;
        Level level = colony.getWorld();
        // Block edits are made only on the server level. Clients get -1 like a building with no
        // colony.
        if (level == null || level.isClientSide()) return -1;
        if (building.getCorners() == null || building.getCorners().getA() == null
                || building.getCorners().getB() == null) return -1;

        String dim = colony.getDimension().location().toString();
        int colonyId = colony.getID();
        BlockPos depotPos = building.getPosition();
        FreqRetuneEngine.Result result = FreqRetuneEngine.run(level, building.getCorners(),
                new FreqRetuneEngine.Spec(KNOWN_BAKED,
                        slot -> FreightDepotRetuner.deriveNetworkId(dim, colonyId, depotPos, slot),
                        Map.of(
                                "SK_Outbound", FreightDepotRetuner.deriveCatcherAddress(colonyId, depotPos),
                                "SK_Inbound", FreightDepotRetuner.deriveInboundAddress(colonyId, depotPos)
                        ),
                        0,
                        "[Migration]"));
        // 0 means the retune ran and changed nothing. Only -1 means it could not run.
        return result.freqsRetuned() + result.portsReaddressed;
    }
}
