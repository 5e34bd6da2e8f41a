// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.ICraftingBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.crafting.IRecipeStorage;

/** A module that holds and crafts recipes. */
public interface ICraftingBuildingModule extends IBuildingModule
{
    /** Called after a successful craft; may improve the recipe for the given craft count. */
    void improveRecipe(IRecipeStorage recipe, int count, ICitizenData citizen);
}
