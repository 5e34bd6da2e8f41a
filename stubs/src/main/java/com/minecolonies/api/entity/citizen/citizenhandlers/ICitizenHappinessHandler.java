// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenHappinessHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.entity.citizen.happiness.IHappinessModifier;

/** The citizen's happiness modifiers. */
public interface ICitizenHappinessHandler
{
    /** Adds a modifier (replacing one with the same id). */
    void addModifier(IHappinessModifier modifier);

    /** The modifier with this id, or null. */
    IHappinessModifier getModifier(String id);
}
