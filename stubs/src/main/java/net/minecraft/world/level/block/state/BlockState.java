// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.BlockState): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with its property values. */
public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState withValues(Map<Property<?>, Comparable<?>> values) {
        return new BlockState(owner, values);
    }
}
