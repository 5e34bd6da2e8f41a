// Stand-in for MineColonies (com.minecolonies.core.tileentities.TileEntityRack): plain replacement for the stand-in host.
package com.minecolonies.core.tileentities;

import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity of a rack block. */
public class TileEntityRack extends AbstractTileEntityRack
{
    public TileEntityRack(final BlockPos pos, final BlockState state)
    {
        super(MinecoloniesTileEntities.RACK.get(), pos, state);
    }
}
