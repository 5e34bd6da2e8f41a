// Stand-in for NeoForge SPI 1.21.1 (net.neoforged.neoforgespi.language.IModInfo): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforgespi.language;

/** A mod's metadata. The version is a plain string here; the mod only calls {@code toString()} on it. */
public interface IModInfo {
    String getModId();

    String getVersion();
}
