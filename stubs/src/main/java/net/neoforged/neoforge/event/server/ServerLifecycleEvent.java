// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.server.ServerLifecycleEvent): plain replacement for the stand-in host.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Base of the server start/stop events posted on {@code NeoForge.EVENT_BUS}. */
public abstract class ServerLifecycleEvent extends Event {
    private final MinecraftServer server;

    protected ServerLifecycleEvent(final MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
