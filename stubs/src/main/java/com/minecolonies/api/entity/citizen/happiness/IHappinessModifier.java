// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.happiness.IHappinessModifier): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.happiness;

import com.minecolonies.api.colony.ICitizenData;

/** A weighted happiness factor of a citizen. */
public interface IHappinessModifier
{
    String getId();

    double getWeight();

    double getFactor(ICitizenData citizenData);
}
