// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderLookup): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

/** Lookup of registry entries; the mod only passes {@link Provider} instances through. */
public interface HolderLookup<T> {
    /** Access to all registries, passed to save/load methods. */
    interface Provider {
    }
}
