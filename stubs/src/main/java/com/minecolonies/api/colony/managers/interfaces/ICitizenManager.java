// Stand-in for MineColonies (com.minecolonies.api.colony.managers.interfaces.ICitizenManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.managers.interfaces;

import com.minecolonies.api.colony.ICitizenData;

import java.util.List;

/** The citizens of a colony. */
public interface ICitizenManager
{
    List<ICitizenData> getCitizens();
}
