// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenJobHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.jobs.IJob;

/** The citizen's job. */
public interface ICitizenJobHandler
{
    /** The citizen's job, or null. */
    IJob<?> getColonyJob();
}
