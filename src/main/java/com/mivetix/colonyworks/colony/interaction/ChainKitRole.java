package com.mivetix.colonyworks.colony.interaction;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Implemented by buildings that use chain transport, so the {@link ChainFittingsAlert} scan can tell
 * which chain terminals a building expects. Discovered by {@code instanceof} at sweep time.
 */
public interface ChainKitRole {
    /** Whether a send terminal is expected for this building. */
    boolean expectsChainSend();

    /** Whether a receive terminal is expected for this building. */
    boolean expectsChainReceive();

    /**
     * Regions excluded when looking up the send terminal. Default none.
     */
    default Collection<BoundingBox> chainKitExcludeRegions() {
        // An empty list excludes no region from the send-terminal search; List.of() is immutable,
        // so callers must not add to it.
        return List.of();
    }
}
