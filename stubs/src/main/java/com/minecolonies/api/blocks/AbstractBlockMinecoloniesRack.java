// Stand-in for MineColonies (com.minecolonies.api.blocks.AbstractBlockMinecoloniesRack): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.blocks;

import net.minecraft.world.level.block.Block;

/** A rack (storage) block. */
public abstract class AbstractBlockMinecoloniesRack<B extends AbstractBlockMinecoloniesRack<B>> extends Block
{
    public AbstractBlockMinecoloniesRack(final Properties properties)
    {
        super(properties);
    }
}
