/*
 * Job that creates a new AIEngineer for itself in generateAI(); it inherits the pickup gate, which
 * starts false.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIEngineer;
import com.minecolonies.api.colony.ICitizenData;

public class JobEngineer extends AbstractColonyWorksJob<AIEngineer, JobEngineer>
{
    public JobEngineer(final ICitizenData entity) { super(entity); }
    @Override public AIEngineer generateAI() { return new AIEngineer(this); }
}
