// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.views.AbstractBuildingBuilderView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.views;

import com.minecolonies.api.colony.IColonyView;
import net.minecraft.core.BlockPos;

/** View of a builder's hut: the name of its worker ("" when none). */
public abstract class AbstractBuildingBuilderView extends AbstractBuildingView
{
    private String workerName = "";

    protected AbstractBuildingBuilderView(final IColonyView colony, final BlockPos location)
    {
        super(colony, location);
    }

    public String getWorkerName()
    {
        return workerName;
    }

    public void setWorkerName(final String workerName)
    {
        this.workerName = workerName == null ? "" : workerName;
    }
}
