// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluids): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.material;

/** The fluids the mod names. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {
    }
}
