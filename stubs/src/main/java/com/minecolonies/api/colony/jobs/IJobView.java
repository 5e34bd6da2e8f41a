// Stand-in for MineColonies (com.minecolonies.api.colony.jobs.IJobView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.jobs;

/** Client-side view of a citizen's job. */
public interface IJobView
{
}
