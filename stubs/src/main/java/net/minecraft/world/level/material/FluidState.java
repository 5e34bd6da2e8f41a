// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FluidState): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block: its kind and whether it is a source. */
public final class FluidState {
    private final Fluid type;
    private final boolean source;

    public FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.source == source;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(type) * 2 + (source ? 1 : 0);
    }
}
