// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeManager): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Holds the loaded recipes by id, in load order, and lists them by type. */
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /** Replaces all recipes (the stand-in host fills the manager through this). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byId.clear();
        for (RecipeHolder<?> h : recipes) byId.put(h.id(), h);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** All recipes of a type, in load order. */
    public List<RecipeHolder<?>> getAllRecipesFor(RecipeType<?> type) {
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byId.values()) {
            if (h.value().getType() == type) out.add(h);
        }
        return out;
    }

    /** Typed form for a type whose recipe class is known statically (e.g. {@link RecipeType#CRAFTING}). */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType.Simple<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : getAllRecipesFor((RecipeType<?>) type)) out.add((RecipeHolder<T>) h);
        return out;
    }
}
