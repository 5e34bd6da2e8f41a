// Stand-in for Registrate (com.tterrag.registrate.util.entry.BlockEntry), as used through Create 6: plain replacement for the stand-in host; only what the mod calls.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A registered block. */
public class BlockEntry<T extends Block> extends RegistryEntry<Block, T> {

    public BlockEntry(ResourceLocation id, Supplier<? extends T> factory) {
        super(id, factory);
    }

    /** Whether the state belongs to this block. */
    public boolean has(BlockState state) {
        return state != null && state.is(get());
    }
}
