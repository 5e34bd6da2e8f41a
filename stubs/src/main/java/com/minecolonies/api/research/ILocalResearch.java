// Stand-in for MineColonies (com.minecolonies.api.research.ILocalResearch): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

/** One research of a colony's tree. */
public interface ILocalResearch
{
    ResourceLocation getId();

    ResourceLocation getBranch();
}
