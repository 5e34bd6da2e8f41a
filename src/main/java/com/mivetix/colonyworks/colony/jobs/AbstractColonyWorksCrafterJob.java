/*
 * Adds the pickup gate to MineColonies' crafter job base, so crafter-style jobs answer
 * canPickupItems() the same way as the other ColonyWorks jobs.
 */
package com.mivetix.colonyworks.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJobCrafter;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIBasic;

/**
 * Crafter-style ColonyWorks job: the {@link AbstractJobCrafter} base plus the
 * pickup gate.
 */
public abstract class AbstractColonyWorksCrafterJob<AI extends AbstractEntityAIBasic<J, ? extends AbstractBuilding>,
    J extends AbstractColonyWorksCrafterJob<AI, J>> extends AbstractJobCrafter<AI, J> implements IPickupGatedJob
{
    /**
     * Starts false, so a subclass's worker may not pick up items until that subclass sets this
     * flag; canPickupItems() just returns it.
     */
    protected boolean canPickupItems = false;
    protected AbstractColonyWorksCrafterJob(final ICitizenData entity) { super(entity); }
    @Override public boolean canPickupItems() { return canPickupItems; }
}
