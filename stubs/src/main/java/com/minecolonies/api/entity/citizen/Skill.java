// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.Skill): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen;

/** The citizen skills. */
public enum Skill
{
    Athletics,
    Dexterity,
    Strength,
    Agility,
    Stamina,
    Mana,
    Adaptability,
    Focus,
    Creativity,
    Knowledge,
    Intelligence
}
