package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.colony.buildings.IFreqCommissioning;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreightDepotRetuner;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreqRetuner;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a network may be used as an external supplier. A network is refused when it is a
 * known baked-blueprint constant or when it is one of a colony machine's own derived networks.
 */
public final class SupplierGate {

    /** Why a network was refused. */
    public enum Refusal {
        /** It is one of a colony's own Stockkeeper, Freight Depot or commissioned slot networks. */
        COLONY_MACHINE_NETWORK,
        /** It is a known baked-blueprint network id constant. */
        BAKED_BLUEPRINT_CONSTANT
    }

    private SupplierGate() {}

    /**
     * @return the refusal if {@code networkId} must not be used as a supplier network, or
     * {@code null} if it is acceptable (or {@code networkId} is {@code null}).
     */
    @Nullable
    public static Refusal refusalOf(@Nullable UUID networkId) {
        // A null id is treated as acceptable, not refused, so callers must not read null as
        // "unknown network".
        if (networkId == null) return null;
        // 1. Known baked-blueprint network ids.
        if (FreqRetuner.isKnownBakedFreq(networkId)
                || com.mivetix.colonyworks.compat.FreqRetuner.isKnownBaked(networkId)
                || FreightDepotRetuner.isKnownBakedFreq(networkId)) {
            return Refusal.BAKED_BLUEPRINT_CONSTANT;
        }
        // 2. Per-building derived networks: compare against every colony building's derived slot ids.
        Set<String> cwSlots = new HashSet<>(com.mivetix.colonyworks.compat.FreqRetuner.knownBakedSlots().values());
        // Every building of every colony is scanned on each call, and the first match refuses.
        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            String dim = colony.getDimension().location().toString();
            int cid = colony.getID();
            for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
                BlockPos pos = b.getPosition();
                // The else-if order matters. A building that is both a Stockkeeper and
                // IFreqCommissioning is only checked against its "sk_main" network.
                if (b instanceof BuildingStockKeeper) {
                    if (networkId.equals(FreqRetuner.deriveNetworkId(dim, cid, pos, FreqRetuner.SLOT_SK_MAIN))) return Refusal.COLONY_MACHINE_NETWORK;
                } else if (b instanceof BuildingFreightDepot) {
                    if (networkId.equals(FreightDepotRetuner.deriveNetworkId(dim, cid, pos, FreightDepotRetuner.SLOT_STAGE))) return Refusal.COLONY_MACHINE_NETWORK;
                } else if (b instanceof IFreqCommissioning) {
                    for (String slot : cwSlots) {
                        if (networkId.equals(com.mivetix.colonyworks.compat.FreqRetuner.derive(dim, cid, pos, slot))) return Refusal.COLONY_MACHINE_NETWORK;
                    }
                }
            }
        }
        // Reached only when no baked constant and no derived id matched.
        return null;
    }
}
