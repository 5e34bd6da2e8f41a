// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.buildings.IBuilding;

/** The citizen's link to its colony. */
public interface ICitizenColonyHandler
{
    /** The building the citizen works at, or null. */
    IBuilding getWorkBuilding();
}
