package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.api.EmpireApi;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Reports inter-colony deliveries when an order arrives: the network the order rode is resolved
 * back to the colony it came from, and the delivery is reported to {@link EmpireApi}.
 */
public final class TradeMilestones {

    private TradeMilestones() {}

    /**
     * One order arrived at {@code destination}. Does nothing if either argument is {@code null} or
     * the order names no supplier network.
     */
    public static void onOrderArrived(IColony destination, IncomingOrder purchase) {
        // Either argument may be null, so both are checked before any lookup.
        if (destination == null || purchase == null) return;
        UUID source = supplierNetworkOf(purchase);
        if (source == null) return;

        // Resolve the origin colony from the source network's presence and report the delivery.
        EmpireApi.reportIntercolonyDelivery(resolveNetworkColony(source), destination);
    }

    /** The supplier/stage network an order rode, or {@code null} for other order types. */
    @Nullable
    private static UUID supplierNetworkOf(IncomingOrder purchase) {
        if (purchase instanceof StandingOrderLedger.Entry entry) return entry.sourceNetworkId;
        // For Contract pulls the network is the producer depot's stage network, so the origin
        // resolves to the producer colony.
        if (purchase instanceof ContractPullDriver.ContractPullOrder contract) return contract.stageNetworkId;
        return null;
    }

    /**
     * The colony a network belongs to, found by locating a server-side
     * {@code LogisticallyLinkedBehaviour} on that network and resolving the colony at its position.
     * {@code null} when none resolves.
     */
    @Nullable
    static IColony resolveNetworkColony(UUID network) {
        for (LogisticallyLinkedBehaviour link : LogisticallyLinkedBehaviour.getAllPresent(network, false)) {
            Level level = link.getWorld();
            // Client-side copies are skipped, so the colony is always resolved from a server
            // world.
            if (level == null || level.isClientSide()) continue;
            IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, link.getPos());
            // The first link that lies inside a colony decides the origin. Links outside any
            // colony are passed over.
            if (colony != null) return colony;
        }
        return null;
    }
}
