// Stand-in for MineColonies (com.minecolonies.api.colony.ICitizenDataView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

/** Client-side view of one citizen. */
public interface ICitizenDataView
{
    int getId();
}
