// Stand-in for MineColonies (com.minecolonies.core.colony.jobs.views.DefaultJobView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.jobs.views;

import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJobView;

/** Client view of a job: its colony and citizen. */
public class DefaultJobView implements IJobView
{
    private final IColonyView colony;
    private final ICitizenDataView citizen;

    public DefaultJobView(final IColonyView colony, final ICitizenDataView citizen)
    {
        this.colony = colony;
        this.citizen = citizen;
    }

    public IColonyView getColonyView()
    {
        return colony;
    }

    public ICitizenDataView getCitizen()
    {
        return citizen;
    }
}
