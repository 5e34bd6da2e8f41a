// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.status.ChunkStatus): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.chunk.status;

/** How far a chunk is generated; the stand-in host has only full chunks. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus("full");
    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
