// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.LogisticsNetwork): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;

/** The registered link positions of one network id. */
public class LogisticsNetwork {
    public final UUID id;
    public final Set<GlobalPos> totalLinks = new LinkedHashSet<>();
    public UUID owner;

    public LogisticsNetwork(UUID id) {
        this.id = id;
    }
}
