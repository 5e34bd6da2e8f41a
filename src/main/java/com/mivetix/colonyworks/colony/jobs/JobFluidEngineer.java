/*
 * Ties a citizen to a job whose generateAI() returns a new AIFluidEngineer holding this job;
 * pickup stays disabled by the base.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIFluidEngineer;
import com.minecolonies.api.colony.ICitizenData;

public class JobFluidEngineer extends AbstractColonyWorksJob<AIFluidEngineer, JobFluidEngineer>
{
    public JobFluidEngineer(final ICitizenData entity) { super(entity); }
    @Override public AIFluidEngineer generateAI() { return new AIFluidEngineer(this); }
}
