// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.views.EmptyView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.views;

import com.minecolonies.api.colony.IColonyView;
import net.minecraft.core.BlockPos;

/** View of a building with nothing beyond the base view. */
public class EmptyView extends AbstractBuildingView
{
    public EmptyView(final IColonyView colony, final BlockPos location)
    {
        super(colony, location);
    }
}
