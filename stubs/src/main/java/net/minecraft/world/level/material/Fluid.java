// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluid): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.material;

/** A fluid kind (see {@link Fluids}). */
public class Fluid {
    private final String name;

    public Fluid(String name) {
        this.name = name;
    }

    /** The source state of this fluid. */
    public FluidState defaultFluidState() {
        return new FluidState(this, true);
    }

    @Override
    public String toString() {
        return name;
    }
}
