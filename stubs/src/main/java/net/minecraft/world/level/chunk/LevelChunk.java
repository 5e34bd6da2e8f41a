// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunk): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A loaded chunk: a view of its level's blocks inside the chunk's columns. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        super(chunkX, chunkZ);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The block entities whose position lies in this chunk (a snapshot). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.getAllBlockEntities().entrySet()) {
            BlockPos p = e.getKey();
            if ((p.getX() >> 4) == chunkX && (p.getZ() >> 4) == chunkZ) out.put(p, e.getValue());
        }
        return out;
    }
}
