// Stand-in for MineColonies (com.minecolonies.core.colony.jobs.views.CrafterJobView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.jobs.views;

import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;

/** Client view of a crafter's job. */
public class CrafterJobView extends DefaultJobView
{
    public CrafterJobView(final IColonyView colony, final ICitizenDataView citizen)
    {
        super(colony, citizen);
    }
}
