// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.happiness.IHappinessSupplierWrapper): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.happiness;

import com.minecolonies.api.colony.ICitizenData;

/** Supplies a happiness factor for a citizen. */
public interface IHappinessSupplierWrapper
{
    double getValue(ICitizenData citizenData);
}
