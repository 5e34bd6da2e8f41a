// Stand-in for MineColonies (com.minecolonies.api.crafting.RecipeStorage): plain replacement for the stand-in host; only what the stand-in host calls.
package com.minecolonies.api.crafting;

import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** A recipe as a crafter stores it: a new token, the inputs and the primary output. */
public class RecipeStorage implements IRecipeStorage
{
    private final IToken<?> token = new StandardToken();
    private final List<ItemStorage> input;
    private final ItemStack primaryOutput;

    public RecipeStorage(final List<ItemStorage> input, final ItemStack primaryOutput)
    {
        this.input = List.copyOf(input);
        this.primaryOutput = primaryOutput;
    }

    @Override
    public IToken<?> getToken()
    {
        return token;
    }

    @Override
    public List<ItemStorage> getCleanedInput()
    {
        return input;
    }

    @Override
    public ItemStack getPrimaryOutput()
    {
        return primaryOutput;
    }
}
