/*
 * Job that makes a new AIStoker for itself in generateAI(); the inherited pickup gate keeps its
 * false default.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.mivetix.colonyworks.colony.ai.AIStoker;
import com.minecolonies.api.colony.ICitizenData;

public class JobStoker extends AbstractColonyWorksJob<AIStoker, JobStoker>
{
    public JobStoker(final ICitizenData entity) { super(entity); }
    @Override public AIStoker generateAI() { return new AIStoker(this); }
}
