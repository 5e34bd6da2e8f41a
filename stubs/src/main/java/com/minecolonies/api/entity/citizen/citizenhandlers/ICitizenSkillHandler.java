// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.Skill;

/** The citizen's skill levels and experience. */
public interface ICitizenSkillHandler
{
    void addXpToSkill(Skill skill, double xp, ICitizenData data);

    int getLevel(Skill skill);
}
