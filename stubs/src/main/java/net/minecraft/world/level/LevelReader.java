// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.LevelReader): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Read access to blocks and chunks. */
public interface LevelReader extends BlockGetter {
    /** The chunk at chunk coordinates, or null when it is not loaded and {@code load} is false. */
    ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load);
}
