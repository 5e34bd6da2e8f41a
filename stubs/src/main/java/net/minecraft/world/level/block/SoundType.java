// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.SoundType): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block;

/** The sound set of a block (named only). */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
