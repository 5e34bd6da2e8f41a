/*
 * Job whose generateAI() makes a new AIFoundryOperator around this job; the inherited pickup gate
 * is left at its false default.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIFoundryOperator;
import com.minecolonies.api.colony.ICitizenData;

public class JobFoundryOperator extends AbstractColonyWorksJob<AIFoundryOperator, JobFoundryOperator>
{
    public JobFoundryOperator(final ICitizenData entity) { super(entity); }
    @Override public AIFoundryOperator generateAI() { return new AIFoundryOperator(this); }
}
