// Stand-in for MineColonies (com.minecolonies.api.research.IGlobalResearchTree): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

/** The research definitions of the server. */
public interface IGlobalResearchTree
{
    /** Whether some research grants the effect {@code id}. */
    boolean hasResearchEffect(ResourceLocation id);
}
