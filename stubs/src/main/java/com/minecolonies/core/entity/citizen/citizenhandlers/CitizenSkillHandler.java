// Stand-in for MineColonies (core citizen skill handler behind ICitizenSkillHandler): plain replacement for the stand-in host.
package com.minecolonies.core.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenSkillHandler;

import java.util.EnumMap;
import java.util.Map;

/** Skill levels and experience; a level needs (level + 1) * 100 xp. */
public class CitizenSkillHandler implements ICitizenSkillHandler
{
    private static final int MAX_LEVEL = 99;

    private final Map<Skill, Integer> levels = new EnumMap<>(Skill.class);
    private final Map<Skill, Double> experience = new EnumMap<>(Skill.class);

    @Override
    public void addXpToSkill(final Skill skill, final double xp, final ICitizenData data)
    {
        double current = experience.getOrDefault(skill, 0.0D) + xp;
        int level = getLevel(skill);
        while (level < MAX_LEVEL && current >= (level + 1) * 100.0D)
        {
            current -= (level + 1) * 100.0D;
            level++;
        }
        experience.put(skill, current);
        levels.put(skill, level);
    }

    @Override
    public int getLevel(final Skill skill)
    {
        return levels.getOrDefault(skill, 1);
    }

    public double getExperience(final Skill skill)
    {
        return experience.getOrDefault(skill, 0.0D);
    }
}
