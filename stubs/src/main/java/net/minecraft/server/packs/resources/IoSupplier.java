// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.IoSupplier): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Supplies a value and may fail with an I/O error. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
