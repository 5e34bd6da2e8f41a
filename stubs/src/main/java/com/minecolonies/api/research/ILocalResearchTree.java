// Stand-in for MineColonies (com.minecolonies.api.research.ILocalResearchTree): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.research;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A colony's research progress. */
public interface ILocalResearchTree
{
    List<ILocalResearch> getResearchInProgress();

    /** Ids of the completed researches. */
    List<ResourceLocation> getCompletedList();

    boolean isComplete(ResourceLocation researchId);
}
