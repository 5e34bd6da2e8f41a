// Stand-in for MineColonies (com.minecolonies.core.colony.crafting.CustomRecipe): plain replacement for the stand-in host.
package com.minecolonies.core.colony.crafting;

import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.crafting.RecipeStorage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** A data-defined recipe for one crafter: inputs and primary output. */
public class CustomRecipe
{
    private final String crafter;
    private final ResourceLocation recipeId;
    private final List<ItemStorage> inputs;
    private final ItemStack primaryOutput;
    private IRecipeStorage recipeStorage;

    public CustomRecipe(final String crafter, final ResourceLocation recipeId, final List<ItemStorage> inputs, final ItemStack primaryOutput)
    {
        this.crafter = crafter;
        this.recipeId = recipeId;
        this.inputs = List.copyOf(inputs);
        this.primaryOutput = primaryOutput;
    }

    public String getCrafter()
    {
        return crafter;
    }

    public ResourceLocation getRecipeId()
    {
        return recipeId;
    }

    public List<ItemStorage> getInputs()
    {
        return inputs;
    }

    public ItemStack getPrimaryOutput()
    {
        return primaryOutput;
    }

    /** The recipe as crafters store it (made once, so every crafter that learns it shares one token). */
    public IRecipeStorage getRecipeStorage()
    {
        if (recipeStorage == null)
        {
            recipeStorage = new RecipeStorage(inputs, primaryOutput);
        }
        return recipeStorage;
    }
}
