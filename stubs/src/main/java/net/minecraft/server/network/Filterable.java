// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.Filterable): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server.network;

import java.util.Optional;

/** A text value with an optional chat-filtered variant. */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
