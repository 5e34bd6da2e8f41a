// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.common.NeoForge): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game event bus: a real bus from the served event-bus library. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
