// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.WorkAtHomeBuildingModule): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

import java.util.function.Function;

/** Worker module whose workers live where they work. */
public class WorkAtHomeBuildingModule extends WorkerBuildingModule
{
    public WorkAtHomeBuildingModule(final JobEntry jobEntry, final Skill primary, final Skill secondary,
        final boolean canWorkingDuringRain, final Function<IBuilding, Integer> sizeLimit)
    {
        super(jobEntry, primary, secondary, canWorkingDuringRain, sizeLimit);
    }
}
