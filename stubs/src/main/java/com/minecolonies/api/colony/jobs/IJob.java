// Stand-in for MineColonies (com.minecolonies.api.colony.jobs.IJob): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

/** A citizen's job; creates the worker AI. */
public interface IJob<AI>
{
    JobEntry getJobRegistryEntry();

    void setRegistryEntry(JobEntry entry);

    /** Creates a new AI for this job. */
    AI generateAI();
}
