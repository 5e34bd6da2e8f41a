// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.VoxelShape): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.phys.shapes;

/** A block shape; the stand-in knows only "empty" and "full cube" (see {@link Shapes}). */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
