// Stand-in for Minecraft 1.21.1 (net.minecraft.core.RegistryAccess): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

/** The registries of a running game; the stand-in host uses {@link #EMPTY}. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
