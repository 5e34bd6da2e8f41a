// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeType): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The kind of a recipe (crafting, smelting, a machine's processing...). */
public interface RecipeType<T extends Recipe<?>> {
    /**
     * The crafting type. Its declared type is the named class {@link Simple} so that
     * {@link RecipeManager#getAllRecipesFor(Simple)} can return typed holders for it.
     */
    Simple<CraftingRecipe> CRAFTING = register("crafting");

    static <T extends Recipe<?>> Simple<T> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new Simple<T>(id));
    }

    static <T extends Recipe<?>> Simple<T> simple(ResourceLocation id) {
        return new Simple<>(id);
    }

    /** A recipe type known by its id. */
    final class Simple<T extends Recipe<?>> implements RecipeType<T> {
        private final ResourceLocation id;

        Simple(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
