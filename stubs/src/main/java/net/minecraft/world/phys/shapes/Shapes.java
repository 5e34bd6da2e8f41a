// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.Shapes): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.phys.shapes;

/** The two shapes the stand-in host uses. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private static final VoxelShape BLOCK = new VoxelShape(false);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }
}
