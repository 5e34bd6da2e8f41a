// Stand-in for Minecraft 1.21.1 (net.minecraft.util.StringRepresentable): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.util;

/** A value with a stable lower-case name (used by enum block-state properties). */
public interface StringRepresentable {
    String getSerializedName();
}
