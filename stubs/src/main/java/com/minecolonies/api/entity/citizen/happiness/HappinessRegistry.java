// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.happiness.HappinessRegistry): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen.happiness;

import com.minecolonies.api.colony.ICitizenData;

import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Happiness functions, looked up by id in the happiness function registry. */
public final class HappinessRegistry
{
    private HappinessRegistry()
    {
    }

    /** The function registered under {@code id}, or null. */
    public static HappinessFunctionEntry getFunction(final ResourceLocation id)
    {
        return CommonMinecoloniesAPIImpl.HAPPINESS_FUNCTION_REGISTRY.get(id);
    }

    /** A registered happiness function: citizen to factor. */
    public static class HappinessFunctionEntry
    {
        private final Function<ICitizenData, Double> doubleSupplier;

        public HappinessFunctionEntry(final Function<ICitizenData, Double> doubleSupplier)
        {
            this.doubleSupplier = doubleSupplier;
        }

        public Function<ICitizenData, Double> getDoubleSupplier()
        {
            return doubleSupplier;
        }
    }
}
