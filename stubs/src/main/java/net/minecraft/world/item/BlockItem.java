// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.BlockItem): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/** The item of a block. Creating one links the block to it (see {@link Block#asItem()}). */
public class BlockItem extends Item {
    /** Block to its item; filled as block items are created. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
