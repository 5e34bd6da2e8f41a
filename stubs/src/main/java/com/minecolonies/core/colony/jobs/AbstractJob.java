// Stand-in for MineColonies (com.minecolonies.core.colony.jobs.AbstractJob): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.ai.ITickingStateAI;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;
import org.jetbrains.annotations.NotNull;

/** A citizen's job: knows its citizen and registry entry, creates and keeps its worker AI. */
public abstract class AbstractJob<AI extends AbstractAISkeleton<J> & ITickingStateAI, J extends AbstractJob<AI, J>> implements IJob<AI>
{
    private final ICitizenData citizen;
    private JobEntry entry;
    private AI workerAI;
    private int actionsDone;

    public AbstractJob(final ICitizenData entity)
    {
        this.citizen = entity;
    }

    /** Builds a new AI for this job. */
    @NotNull
    public abstract AI generateAI();

    public ICitizenData getCitizen()
    {
        return citizen;
    }

    public JobEntry getJobRegistryEntry()
    {
        return entry;
    }

    public void setRegistryEntry(final JobEntry entry)
    {
        this.entry = entry;
    }

    /** Creates the worker AI once (called when the citizen starts working). */
    public void createAI()
    {
        this.workerAI = generateAI();
    }

    /** The running AI, or null before {@link #createAI()}. */
    public AI getWorkerAI()
    {
        return workerAI;
    }

    public int getActionsDone()
    {
        return actionsDone;
    }

    public void incrementActionsDone(final int numberOfActions)
    {
        actionsDone += numberOfActions;
    }

    public void clearActionsDone()
    {
        actionsDone = 0;
    }
}
