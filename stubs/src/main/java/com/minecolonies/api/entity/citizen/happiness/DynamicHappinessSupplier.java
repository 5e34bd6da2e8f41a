// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.happiness.DynamicHappinessSupplier): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.happiness;

import com.minecolonies.api.colony.ICitizenData;

import net.minecraft.resources.ResourceLocation;

/** Supplies the value of the happiness function registered under an id; 1.0 (no effect) while none is. */
public class DynamicHappinessSupplier implements IHappinessSupplierWrapper
{
    private final ResourceLocation id;

    public DynamicHappinessSupplier(final ResourceLocation id)
    {
        this.id = id;
    }

    public ResourceLocation getId()
    {
        return id;
    }

    @Override
    public double getValue(final ICitizenData citizenData)
    {
        final HappinessRegistry.HappinessFunctionEntry entry = HappinessRegistry.getFunction(id);
        return entry == null ? 1.0 : entry.getDoubleSupplier().apply(citizenData);
    }
}
