// Stand-in for NeoForge 1.21.1 (net.neoforged.api.distmarker.Dist): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.api.distmarker;

/** The two sides a class can be loaded on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
