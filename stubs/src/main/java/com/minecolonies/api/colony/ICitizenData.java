// Stand-in for MineColonies (com.minecolonies.api.colony.ICitizenData): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;

/** Server-side data of one citizen. */
public interface ICitizenData extends ICitizen
{
    IJob<?> getJob();

    IBuilding getWorkBuilding();

    IBuilding getHomeBuilding();

    ICitizenHappinessHandler getCitizenHappinessHandler();

    ICitizenSkillHandler getCitizenSkillHandler();
}
