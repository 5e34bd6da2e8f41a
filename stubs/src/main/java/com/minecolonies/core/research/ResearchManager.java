// Stand-in for MineColonies (core research manager behind IResearchManager): plain replacement for the stand-in host.
package com.minecolonies.core.research;

import com.minecolonies.api.research.ILocalResearch;
import com.minecolonies.api.research.ILocalResearchTree;
import com.minecolonies.api.research.IResearchManager;
import com.minecolonies.api.research.effects.IResearchEffectManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A colony's research: the completed and running research, and the strengths of the unlocked effects. */
public class ResearchManager implements IResearchManager
{
    private final LocalResearchTree tree = new LocalResearchTree();
    private final ResearchEffectManager effects = new ResearchEffectManager();

    @Override
    public LocalResearchTree getResearchTree()
    {
        return tree;
    }

    @Override
    public ResearchEffectManager getResearchEffects()
    {
        return effects;
    }

    /** The effect id that caps a hut block's level: {@code <namespace>:effects/<block path>}. */
    @Override
    public ResourceLocation getResearchEffectIdFrom(final Block block)
    {
        final ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "effects/" + key.getPath());
    }

    /** Completed and running research of a colony. */
    public static class LocalResearchTree implements ILocalResearchTree
    {
        private final List<ResourceLocation> completed = new ArrayList<>();
        private final List<ILocalResearch> inProgress = new ArrayList<>();

        @Override
        public List<ILocalResearch> getResearchInProgress()
        {
            return inProgress;
        }

        @Override
        public List<ResourceLocation> getCompletedList()
        {
            return completed;
        }

        @Override
        public boolean isComplete(final ResourceLocation researchId)
        {
            return completed.contains(researchId);
        }

        public void complete(final ResourceLocation researchId)
        {
            inProgress.removeIf(r -> r.getId().equals(researchId));
            if (!completed.contains(researchId))
            {
                completed.add(researchId);
            }
        }
    }

    /** Strength of each unlocked research effect (0 when locked). */
    public static class ResearchEffectManager implements IResearchEffectManager
    {
        private final Map<ResourceLocation, Double> strengths = new LinkedHashMap<>();

        @Override
        public double getEffectStrength(final ResourceLocation id)
        {
            return strengths.getOrDefault(id, 0.0D);
        }

        public void applyEffect(final ResourceLocation id, final double strength)
        {
            strengths.merge(id, strength, Math::max);
        }
    }
}
