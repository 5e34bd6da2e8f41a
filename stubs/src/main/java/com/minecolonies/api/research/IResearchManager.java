// Stand-in for MineColonies (com.minecolonies.api.research.IResearchManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.research;

import com.minecolonies.api.research.effects.IResearchEffectManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** A colony's research: its tree and the effects it unlocked. */
public interface IResearchManager
{
    ILocalResearchTree getResearchTree();

    IResearchEffectManager getResearchEffects();

    /** The id of the effect that caps the level of the building of hut {@code block}. */
    ResourceLocation getResearchEffectIdFrom(Block block);
}
