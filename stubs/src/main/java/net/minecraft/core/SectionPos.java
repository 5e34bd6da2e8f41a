// Stand-in for Minecraft 1.21.1 (net.minecraft.core.SectionPos): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

/** 16x16x16 section coordinates. */
public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }

    public static int sectionToBlockCoord(int sectionCoord) {
        return sectionCoord << 4;
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }
}
