/*
 * Job whose generateAI() creates a new AIReagentOperator tied to this job; the pickup flag is not
 * changed here, so it stays false.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIReagentOperator;
import com.minecolonies.api.colony.ICitizenData;

public class JobReagentOperator extends AbstractColonyWorksJob<AIReagentOperator, JobReagentOperator>
{
    public JobReagentOperator(final ICitizenData entity) { super(entity); }
    @Override public AIReagentOperator generateAI() { return new AIReagentOperator(this); }
}
