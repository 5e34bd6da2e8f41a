// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.ChunkAccess): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.chunk;

/** A 16x16 column of the level, by chunk coordinates. */
public abstract class ChunkAccess {
    protected final int chunkX;
    protected final int chunkZ;

    protected ChunkAccess(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }
}
