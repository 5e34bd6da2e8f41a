// Stand-in for MineColonies (com.minecolonies.api.research.effects.IResearchEffectManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.research.effects;

import net.minecraft.resources.ResourceLocation;

/** The strengths of a colony's unlocked research effects. */
public interface IResearchEffectManager
{
    /** The strength of effect {@code id}; 0 when locked. */
    double getEffectStrength(ResourceLocation id);
}
