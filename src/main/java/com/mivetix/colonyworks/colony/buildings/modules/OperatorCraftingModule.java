package com.mivetix.colonyworks.colony.buildings.modules;

import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.crafting.IGenericRecipe;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.colony.crafting.CustomRecipe;
import com.minecolonies.core.colony.crafting.CustomRecipeManager;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractCraftingRequestResolver;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The crafting module attached to operator-shaped worker buildings. One class, not one per
 * building, sharing the same custom-recipe key handling.
 *
 * <p>Recipe selection is gated by the {@link SplitLadder}: a split output is only offered when its
 * split input can be satisfied from warehouse stock.
 */
public class OperatorCraftingModule extends AbstractCraftingBuildingModule.Crafting {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperatorCraftingModule.class);
    private int diagTick = 0;

    @Nullable
    private Map<Item, Item> splitInputCache;

    public OperatorCraftingModule(JobEntry jobEntry) {
        super(jobEntry);
    }

    /** Cached view of the split ladder's split-input table. */
    private Map<Item, Item> splitInput() {
        if (splitInputCache == null) splitInputCache = SplitLadder.splitInputItems();
        return splitInputCache;
    }

    /**
     * A split output is only returned when its split input is claimable — on hand in the warehouse,
     * directly or via a higher tier of the ladder. Otherwise no recipe is returned.
     */
    @Override
    public IRecipeStorage getFirstRecipe(Predicate<ItemStack> stackPredicate) {
        IRecipeStorage recipe = super.getFirstRecipe(stackPredicate);
        // Null recipes and recipes with an empty output pass through unchanged.
        if (recipe == null || recipe.getPrimaryOutput().isEmpty()) return recipe;
        Item output = recipe.getPrimaryOutput().getItem();
        Map<Item, Item> split = splitInput();
        // Outputs outside the ladder are never gated.
        if (!SplitLadder.isSplitOutput(output, split)) return recipe;

        // Any warehouse count above zero counts as on hand.
        Predicate<Item> inStock =
            it -> getWarehouseCount(new ItemStorage(it)) > 0;
        // When the split input can't be reached, the matched recipe is withheld and null is
        // returned; no later recipe is tried.
        return SplitLadder.claimable(output, split, inStock) ? recipe : null;
    }

    @Override
    public void checkForWorkerSpecificRecipes() {
        super.checkForWorkerSpecificRecipes();
        // Logged once per module instance; the flag is not persisted, so it logs again after a
        // reload.
        if (!diagCreateResolversLogged) {
            diagCreateResolversLogged = true;
            StringBuilder rs = new StringBuilder();
            // Any Throwable from createResolvers is folded into the log line, so the recipe check
            // above has already finished and nothing propagates.
            try {
                for (IRequestResolver<?> res : createResolvers()) {
                    rs.append(res.getClass().getSimpleName());
                    // Only crafting resolvers expose isPublicCrafter.
                    if (res instanceof AbstractCraftingRequestResolver acr)
                        rs.append("(isPublicCrafter=").append(acr.isPublicCrafter).append(")");
                    rs.append(" ");
                }
            } catch (Throwable t) { rs.append("ERR:").append(String.valueOf(t)); }
            LOGGER.debug("[ColonyWorks][diag] OperatorCraftingModule key='{}' recipes={} | createResolvers()=[{}]",
                getCustomRecipeKey(), getRecipes().size(), rs.toString().trim());
        }
    }

    private boolean diagCreateResolversLogged = false;

    /**
     * Compatible only if the base check passes and the primary output matches the output of one of
     * the custom recipes registered under this module's custom-recipe key.
     */
    @Override
    public boolean isRecipeCompatible(@NotNull IGenericRecipe recipe) {
        if (!super.isRecipeCompatible(recipe)) return false;
        ItemStack output = recipe.getPrimaryOutput();
        // An empty primary output is never compatible.
        if (output.isEmpty()) return false;
        for (CustomRecipe rec : CustomRecipeManager.getInstance().getRecipes(getCustomRecipeKey())) {
            // ItemStack.isSameItem compares the item only, ignoring count and components.
            if (ItemStack.isSameItem(rec.getPrimaryOutput(), output)) return true;
        }
        return false;
    }
}
