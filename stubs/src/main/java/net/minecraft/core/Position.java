// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Position): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

/** A point with double coordinates (implemented by Vec3). */
public interface Position {
    double x();

    double y();

    double z();
}
