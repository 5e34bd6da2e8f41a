/*
 * Pairs a citizen with a job whose generateAI() builds a new AIStoneCompactor bound to it; pickup
 * stays off, as the base sets it.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIStoneCompactor;
import com.minecolonies.api.colony.ICitizenData;

public class JobStoneCompactor extends AbstractColonyWorksJob<AIStoneCompactor, JobStoneCompactor>
{
    public JobStoneCompactor(final ICitizenData entity) { super(entity); }
    @Override public AIStoneCompactor generateAI() { return new AIStoneCompactor(this); }
}
