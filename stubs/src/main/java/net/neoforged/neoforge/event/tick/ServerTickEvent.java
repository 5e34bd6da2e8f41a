// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.tick.ServerTickEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on {@code NeoForge.EVENT_BUS} before ({@link Pre}) and after ({@link Post}) each server tick. */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(final MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static class Pre extends ServerTickEvent {
        public Pre(final MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(final MinecraftServer server) {
            super(server);
        }
    }
}
