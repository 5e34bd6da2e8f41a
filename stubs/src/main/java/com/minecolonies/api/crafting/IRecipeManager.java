// Stand-in for MineColonies (com.minecolonies.api.crafting.IRecipeManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.crafting;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Map;

/** Every recipe storage of the server, by token. */
public interface IRecipeManager
{
    Map<IToken<?>, IRecipeStorage> getRecipes();
}
