// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.BlockTags): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Built-in block tag keys (membership is filled by the host). */
public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
