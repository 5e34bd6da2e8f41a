// Stand-in for MineColonies (com.minecolonies.apiimp.CommonMinecoloniesAPIImpl): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.apiimp;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.entity.citizen.happiness.HappinessRegistry;
import com.minecolonies.api.eventbus.DefaultEventBus;
import com.minecolonies.api.eventbus.EventBus;
import com.minecolonies.api.research.IGlobalResearchTree;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The host's API instance: colony manager, event bus and global research tree. */
public class CommonMinecoloniesAPIImpl implements IMinecoloniesAPI
{
    /** Key of the happiness function registry. */
    public static final ResourceKey<Registry<HappinessRegistry.HappinessFunctionEntry>> HAPPINESS_FUNCTION =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecolonies", "happinessfunction"));

    /** The happiness function registry, listed in the root registry so that its RegisterEvent fills it. */
    public static final Registry<HappinessRegistry.HappinessFunctionEntry> HAPPINESS_FUNCTION_REGISTRY =
        Registry.register(BuiltInRegistries.REGISTRY, HAPPINESS_FUNCTION.location(), new MappedRegistry<>(HAPPINESS_FUNCTION));

    private final IColonyManager colonyManager;
    private final EventBus eventBus = new DefaultEventBus();
    private final GlobalResearchTree globalResearchTree = new GlobalResearchTree();

    public CommonMinecoloniesAPIImpl()
    {
        this(new ColonyManager());
    }

    public CommonMinecoloniesAPIImpl(final IColonyManager colonyManager)
    {
        this.colonyManager = colonyManager;
    }

    @Override
    public IColonyManager getColonyManager()
    {
        return colonyManager;
    }

    @Override
    public EventBus getEventBus()
    {
        return eventBus;
    }

    @Override
    public GlobalResearchTree getGlobalResearchTree()
    {
        return globalResearchTree;
    }

    /** The research effects that some loaded research grants. */
    public static class GlobalResearchTree implements IGlobalResearchTree
    {
        private final Set<ResourceLocation> effects = ConcurrentHashMap.newKeySet();

        public void addResearchEffect(final ResourceLocation id)
        {
            effects.add(id);
        }

        @Override
        public boolean hasResearchEffect(final ResourceLocation id)
        {
            return id != null && effects.contains(id);
        }
    }
}
