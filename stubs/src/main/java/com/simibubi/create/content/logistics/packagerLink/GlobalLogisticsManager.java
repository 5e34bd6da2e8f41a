// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.GlobalLogisticsManager): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.GlobalPos;

/** Which link positions are registered on which network id. */
public class GlobalLogisticsManager {
    public final Map<UUID, LogisticsNetwork> logisticsNetworks = new LinkedHashMap<>();

    public void linkAdded(UUID networkId, GlobalPos pos, UUID ownedBy) {
        if (networkId == null) return;
        LogisticsNetwork network = logisticsNetworks.computeIfAbsent(networkId, LogisticsNetwork::new);
        network.totalLinks.add(pos);
        if (network.owner == null) network.owner = ownedBy;
    }

    public void linkRemoved(UUID networkId, GlobalPos pos) {
        if (networkId == null) return;
        LogisticsNetwork network = logisticsNetworks.get(networkId);
        if (network != null) network.totalLinks.remove(pos);
    }
}
