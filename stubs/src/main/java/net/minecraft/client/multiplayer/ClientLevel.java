// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/** The client's copy of a level. */
public class ClientLevel extends Level {
    private final RecipeManager recipeManager = new RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
