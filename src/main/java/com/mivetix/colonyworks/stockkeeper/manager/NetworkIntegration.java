package com.mivetix.colonyworks.stockkeeper.manager;

import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Reads stock on one Create logistics network: the Stock Keeper's own network, whose inventories
 * count as the colony's local stock for trade contracts.
 */
public final class NetworkIntegration {

    private final UUID networkId;

    public NetworkIntegration(final UUID networkId) {
        this.networkId = networkId;
    }

    /** Units of {@code stack} (same item and components) held on the network; 0 when it has no summary. */
    public long getStockLevel(final ItemStack stack) {
        // An approximate summary is enough here: contract pulls re-check the deficit every pass.
        final InventorySummary summary = LogisticsManager.getSummaryOfNetwork(networkId, false);
        return summary == null ? 0L : summary.getCountOf(stack);
    }
}
