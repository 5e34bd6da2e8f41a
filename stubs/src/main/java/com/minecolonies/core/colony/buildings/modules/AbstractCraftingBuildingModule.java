// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.ICraftingBuildingModule;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.api.crafting.IGenericRecipe;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.crafting.CustomRecipe;
import com.minecolonies.core.colony.crafting.CustomRecipeManager;
import com.minecolonies.core.colony.requestsystem.resolvers.PublicWorkerCraftingRequestResolver;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Crafting module: the recipes (tokens in the colony recipe manager) a crafter of this building knows. */
public abstract class AbstractCraftingBuildingModule extends AbstractBuildingModule implements ICraftingBuildingModule
{
    protected final JobEntry jobEntry;
    private final List<IToken<?>> recipes = new ArrayList<>();

    public AbstractCraftingBuildingModule(final JobEntry jobEntry)
    {
        this.jobEntry = jobEntry;
    }

    /** Key under which custom recipes for this crafter are registered (the job's id path). */
    public String getCustomRecipeKey()
    {
        return jobEntry == null ? "" : jobEntry.getKey().getPath() + "_crafting";
    }

    public List<IToken<?>> getRecipes()
    {
        return recipes;
    }

    public void addRecipe(final IToken<?> token)
    {
        if (!recipes.contains(token))
        {
            recipes.add(token);
            markDirty();
        }
    }

    /** The first known recipe whose primary output matches. */
    public IRecipeStorage getFirstRecipe(final Predicate<ItemStack> stackPredicate)
    {
        for (final IToken<?> token : recipes)
        {
            final IRecipeStorage storage = IColonyManager.getInstance().getRecipeManager().getRecipes().get(token);
            if (storage != null && stackPredicate.test(storage.getPrimaryOutput()))
            {
                return storage;
            }
        }
        return null;
    }

    /** May this module learn the recipe? */
    public boolean isRecipeCompatible(@NotNull final IGenericRecipe recipe)
    {
        return true;
    }

    /** Learns the custom recipes registered under this crafter's key that it accepts. */
    public void checkForWorkerSpecificRecipes()
    {
        for (final CustomRecipe recipe : CustomRecipeManager.getInstance().getRecipes(getCustomRecipeKey()))
        {
            final IRecipeStorage storage = recipe.getRecipeStorage();
            if (isRecipeCompatible(storage::getPrimaryOutput))
            {
                IColonyManager.getInstance().getRecipeManager().getRecipes().put(storage.getToken(), storage);
                addRecipe(storage.getToken());
            }
        }
    }

    /** How many of the item the colony's warehouses hold. */
    public int getWarehouseCount(final ItemStorage item)
    {
        int count = 0;
        for (final IBuilding other : building.getColony().getServerBuildingManager().getBuildings().values())
        {
            if (other instanceof BuildingWareHouse)
            {
                count += InventoryUtils.getCountFromBuilding(other, stack -> ItemStack.isSameItem(stack, item.getItemStack()));
            }
        }
        return count;
    }

    /** Resolvers this module provides to the request system: one that queues colony requests for its outputs as crafter tasks. */
    public List<IRequestResolver<?>> createResolvers()
    {
        final List<IRequestResolver<?>> resolvers = new ArrayList<>();
        resolvers.add(new PublicWorkerCraftingRequestResolver(building.getLocation(), new StandardToken(), this));
        return resolvers;
    }

    @Override
    public void improveRecipe(final IRecipeStorage recipe, final int count, final ICitizenData citizen)
    {
    }

    /** Crafting-table style crafter module. */
    public abstract static class Crafting extends AbstractCraftingBuildingModule
    {
        public Crafting(final JobEntry jobEntry)
        {
            super(jobEntry);
        }

        @Override
        public boolean isRecipeCompatible(@NotNull final IGenericRecipe recipe)
        {
            return !recipe.getPrimaryOutput().isEmpty();
        }
    }
}
