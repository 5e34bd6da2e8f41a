package com.mivetix.colonyworks.colony.transport;

import com.mivetix.colonyworks.compat.FreqRetuneEngine;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Retunes the chain terminals inside one building's bounds: known baked networks are moved to
 * a frequency derived from the colony, the hut position and the slot key, and the baked receive
 * address is replaced by this building's {@link ChainTerminals#receiveAddress receive address}.
 *
 * <p>The derivation is deterministic, so the same slot key and coordinates always give the same
 * UUID.
 */
public final class ChainTerminalRetuner {

    /** Prefix mixed into every derived freq UUID. */
    private static final String PREFIX = "colonyworks-chain:";

    /** The send-terminal slot key. */
    public static final String SLOT_SEND = "cw_send";

    /** The baked address of the receive Frogport, replaced by the building's own receive address. */
    public static final String BAKED_RECEIVE_ADDRESS = "CW_Receive";

    /** Known baked networks to retune, keyed by freqId → slot key. */
    private static final Map<UUID, String> KNOWN_BAKED = Map.of(
            UUID.fromString("f0fd277b-1bfb-4e78-97d2-88a1813093d1"), ChainTerminalRetuner.SLOT_SEND);

    private ChainTerminalRetuner() {}

    /**
     * The derived freq for a slot: deterministic in (dimension, colony, hut position, slot key).
     */
    public static UUID deriveNetworkId(String dimension, int colonyId, BlockPos buildingPos, String slotName) {
        // Changing the prefix, field order or separators changes every derived UUID. Terminals
        // retuned earlier would then no longer sit on the derived freq.
        String identity = PREFIX + dimension + ":" + colonyId + ":"
                + buildingPos.getX() + "," + buildingPos.getY() + "," + buildingPos.getZ() + ":" + slotName;
        // A name-based UUID is a pure function of these bytes. Repeated commissioning of the same
        // hut therefore lands on the same freq.
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Retune one building's chain terminals, scoped to its bounds.
     *
     * @return freqs retuned + ports readdressed, or -1 when the building has no colony, no
     *         server-side level or no complete corners
     */
    public static int commission(IBuilding building) {
        IColony colony = building.getColony();
        if (colony == null) return -1;
        Level level = colony.getWorld();
        // Retuning only happens on the server level. A client-side world gets -1 like a missing
        // colony.
        if (level == null || level.isClientSide()) return -1;
        // This repeats the corner check in ChainTerminals.bounds. Otherwise the engine could be
        // handed incomplete corners.
        if (building.getCorners() == null || building.getCorners().getA() == null
                || building.getCorners().getB() == null) return -1;

        // These values are captured into locals so the derivation lambda always uses this
        // building's identity.
        String dimension = colony.getDimension().location().toString();
        int colonyId = colony.getID();
        BlockPos pos = building.getPosition();
        FreqRetuneEngine.Result r = FreqRetuneEngine.run(level, building.getCorners(),
                new FreqRetuneEngine.Spec(KNOWN_BAKED,
                        slotName -> deriveNetworkId(dimension, colonyId, pos, slotName),
                        Map.of(BAKED_RECEIVE_ADDRESS, ChainTerminals.receiveAddress(building)),
                        0,
                        "[ColonyWorks]"));
        // 0 means the scan ran but found nothing to change. That is distinct from -1, which means
        // it could not run.
        return r.freqsRetuned() + r.portsReaddressed;
    }
}
