// Stand-in for MineColonies (com.minecolonies.core.blocks.BlockMinecoloniesRack): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.blocks;

import com.minecolonies.api.blocks.AbstractBlockMinecoloniesRack;
import com.minecolonies.core.tileentities.TileEntityRack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The rack block ({@code minecolonies:blockminecoloniesrack}); it carries a {@link TileEntityRack}. */
public class BlockMinecoloniesRack extends AbstractBlockMinecoloniesRack<BlockMinecoloniesRack> implements EntityBlock
{
    public BlockMinecoloniesRack(final Properties properties)
    {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
    {
        return new TileEntityRack(pos, state);
    }
}
