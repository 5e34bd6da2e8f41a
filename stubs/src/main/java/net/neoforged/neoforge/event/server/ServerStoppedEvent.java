// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.server.ServerStoppedEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(final MinecraftServer server) {
        super(server);
    }
}
