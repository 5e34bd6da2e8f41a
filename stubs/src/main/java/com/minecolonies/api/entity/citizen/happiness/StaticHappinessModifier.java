// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.happiness.StaticHappinessModifier): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.happiness;

import com.minecolonies.api.colony.ICitizenData;

/** A happiness modifier whose factor comes from a supplier. */
public class StaticHappinessModifier implements IHappinessModifier
{
    private final String id;
    private final double weight;
    private final IHappinessSupplierWrapper supplier;

    public StaticHappinessModifier(final String id, final double weight, final IHappinessSupplierWrapper supplier)
    {
        this.id = id;
        this.weight = weight;
        this.supplier = supplier;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public double getWeight()
    {
        return weight;
    }

    @Override
    public double getFactor(final ICitizenData citizenData)
    {
        return supplier.getValue(citizenData);
    }

    public IHappinessSupplierWrapper getSupplier()
    {
        return supplier;
    }
}
