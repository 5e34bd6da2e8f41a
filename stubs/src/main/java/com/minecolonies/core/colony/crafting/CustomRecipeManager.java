// Stand-in for MineColonies (com.minecolonies.core.colony.crafting.CustomRecipeManager): plain replacement for the stand-in host.
package com.minecolonies.core.colony.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The custom recipes by crafter key. */
public final class CustomRecipeManager
{
    private static final CustomRecipeManager INSTANCE = new CustomRecipeManager();

    private final Map<String, Set<CustomRecipe>> recipes = new LinkedHashMap<>();

    private CustomRecipeManager()
    {
    }

    public static CustomRecipeManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized void addRecipe(final CustomRecipe recipe)
    {
        recipes.computeIfAbsent(recipe.getCrafter(), k -> new LinkedHashSet<>()).add(recipe);
    }

    /** The recipes of a crafter (empty when it has none). */
    public synchronized Set<CustomRecipe> getRecipes(final String crafter)
    {
        final Set<CustomRecipe> set = recipes.get(crafter);
        return set == null ? Collections.emptySet() : new LinkedHashSet<>(set);
    }

    public synchronized void reset()
    {
        recipes.clear();
    }
}
