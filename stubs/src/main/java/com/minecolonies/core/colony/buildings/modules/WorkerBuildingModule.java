// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.jobs.AbstractJob;

import java.util.function.Function;

/** Worker module: citizens assigned here get the module's job (made from its {@link JobEntry}). */
public class WorkerBuildingModule extends AbstractAssignedCitizenModule
{
    private final JobEntry jobEntry;
    private final Skill primary;
    private final Skill secondary;
    private final boolean canWorkingDuringRain;
    private final Function<IBuilding, Integer> sizeLimit;

    public WorkerBuildingModule(final JobEntry jobEntry, final Skill primary, final Skill secondary,
        final boolean canWorkingDuringRain, final Function<IBuilding, Integer> sizeLimit)
    {
        this.jobEntry = jobEntry;
        this.primary = primary;
        this.secondary = secondary;
        this.canWorkingDuringRain = canWorkingDuringRain;
        this.sizeLimit = sizeLimit;
    }

    public JobEntry getJobEntry()
    {
        return jobEntry;
    }

    public Skill getPrimarySkill()
    {
        return primary;
    }

    public Skill getSecondarySkill()
    {
        return secondary;
    }

    public boolean canWorkDuringTheRain()
    {
        return canWorkingDuringRain;
    }

    @Override
    public int getModuleMax()
    {
        return sizeLimit == null ? 1 : sizeLimit.apply(building);
    }

    /** Gives the citizen this module's job and this building as work place, and starts its AI. */
    @Override
    protected void onAssignment(final ICitizenData citizen)
    {
        final IJob<?> job = jobEntry == null ? null : jobEntry.produceJob(citizen);
        if (job instanceof AbstractJob<?, ?> abstractJob)
        {
            abstractJob.setRegistryEntry(jobEntry);
        }
        if (citizen instanceof CitizenData data)
        {
            data.setWorkBuilding(building);
            data.setJob(job);
        }
    }

    @Override
    protected void onRemoval(final ICitizenData citizen)
    {
        if (citizen instanceof CitizenData data)
        {
            data.setWorkBuilding(null);
            data.setJob(null);
        }
    }
}
