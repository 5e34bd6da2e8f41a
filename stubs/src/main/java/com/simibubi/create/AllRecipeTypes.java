// Stand-in for Create 6 (com.simibubi.create.AllRecipeTypes): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/** The library's recipe types, registered in {@code BuiltInRegistries.RECIPE_TYPE} under "create:" on first use. */
public enum AllRecipeTypes {
    CRUSHING, MILLING, MIXING, COMPACTING, PRESSING, CUTTING, SPLASHING, HAUNTING, DEPLOYING,
    SANDPAPER_POLISHING, SEQUENCED_ASSEMBLY, MECHANICAL_CRAFTING;

    /** Recipe ids that machines must not run automatically; empty unless the host adds some. */
    public static final Set<ResourceLocation> IGNORED_IN_AUTOMATION = ConcurrentHashMap.newKeySet();

    private final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, name().toLowerCase(Locale.ROOT));
    private final RecipeType<Recipe<?>> type = Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id));

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T extends RecipeType<?>> T getType() {
        return (T) type;
    }

    /** Makes sure the types are registered. */
    public static void register() {
    }

    public static boolean shouldIgnoreInAutomation(RecipeHolder<?> holder) {
        return holder != null && IGNORED_IN_AUTOMATION.contains(holder.id());
    }
}
