/*
 * Resolves wanted items into the machine recipes that make them and the leaf items those recipes
 * consume, then answers quantity questions over that tree. Each build entry point resets the
 * shared state (recipes, sources, invalidItems, declaredSinks, allowedSources, forwardExcluded,
 * built) and fills it again. The resolving builds index recipes by output item, run a memoised
 * recursive producibility search that records one pick per item, and then let materialize walk the
 * picks from each root into recipes and sources. Once a build is done, getInputsFor and
 * expansionCraftsFor walk recipes to turn a requested count into leaf quantities or per-node craft
 * counts, drawing on an optional stock map first. addSequencedAssemblyTarget adds one assembly
 * node onto the current state, and any later build discards it.
 */
package com.mivetix.colonyworks.colony.manager.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedRecipe;
import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recursive recipe resolution (yield- and count-aware).
 *
 * <p>Resolves a set of target items down to leaf sources through the recipes
 * the available machines can run, then exposes the producible items, the leaf
 * bill of materials for a requested count, and the per-node craft counts.
 */
public final class RecipeBom {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeBom.class);

    /** One resolved recipe step: the machine and recipe that produce an item. */
    public record RecipeNode(ResourceLocation recipeId, String machineBlockId, String recipeTypeId,
                             List<RecipeNode.IngredientSlot> ingredients, double yieldPerCraft,
                             @Nullable BlockPos taughtBay) {
        /**
         * Convenience constructor with no taught bay, used for nodes that come from the
         * machine-capability index and for sequenced-assembly sinks.
         */
        public RecipeNode(ResourceLocation recipeId, String machineBlockId, String recipeTypeId,
                          List<IngredientSlot> ingredients, double yieldPerCraft) {
            this(recipeId, machineBlockId, recipeTypeId, ingredients, yieldPerCraft, null);
        }

        @Nullable
        public BlockPos taughtBay() {
            return taughtBay;
        }

        /** A group of interchangeable input items and how many of them one craft uses. */
        public record IngredientSlot(List<Item> candidates, int count) {
            /**
             * The first candidate serves as the slot's representative in materialize, accumulate
             * and the sources set, so candidates must not be empty. After resolution each slot
             * holds exactly the chosen item. In an unresolved slot from flattenIngredients, it is
             * the candidate whose registry key sorts first.
             */
            public Item item() {
                return candidates.get(0);
            }
        }
    }

    /** The chosen recipe for every item the resolved tree crafts. */
    private final Map<Item, RecipeNode> recipes = new HashMap<>();

    /** Leaf items the resolved tree consumes but does not craft. */
    private final Set<Item> sources = new HashSet<>();

    /** Declared sinks that have no valid recipe path. */
    private final Set<Item> invalidItems = new HashSet<>();

    /** Items this BOM is meant to produce. */
    private Set<Item> declaredSinks = Set.of();

    /** Items the colony supplies; resolution stops at these. */
    private Set<Item> allowedSources = Set.of();

    /** Items never resolved as producible in a forward build. */
    private Set<Item> forwardExcluded = Set.of();

    /** {@code false} until a build has completed. */
    private boolean built = false;

    /**
     * The last build summary logged, used to suppress repeated identical
     * "RecipeBom built" lines.
     */
    private String lastBuildSummary = null;

    /**
     * Logs only when the summary differs from the previous one; the first call always logs because
     * lastBuildSummary starts null. The taught, synthetic and assembly paths use it, while build
     * and buildAllReachable log on every call.
     */
    private void logBuild(String summary) {
        if (!summary.equals(lastBuildSummary)) {
            lastBuildSummary = summary;
            LOGGER.debug("[ColonyWorks] {}", summary);
        }
    }

    // Cached producer index, reused while the machine caps and fluid gate stay the same.
    @Nullable
    private Map<String, Set<String>> indexedCaps = null;
    @Nullable
    private Set<String> indexedFluid = null;
    /**
     * Shared by build and buildAllReachable through producersFor. buildFromRecipes indexes its
     * taught list separately and leaves this cache untouched.
     */
    @Nullable
    private Map<Item, List<RecipeNode>> producerIndex = null;

    /**
     * Passes no requestable inputs, so every colony-supplied item stays a leaf.
     */
    public void build(Level level, Set<Item> sinks, Map<String, Set<String>> machineCaps, Set<Item> colonySupplied) {
        build(level, sinks, machineCaps, colonySupplied, Set.of());
    }

    /**
     * Backward resolution for named sinks, with a null fluid gate so every machine may run fluid
     * recipes. A sink with no complete path lands in invalidItems. built still becomes true when
     * every sink is invalid, but hasRecipes then reports false because recipes is empty.
     */
    public void build(Level level, Set<Item> sinks, Map<String, Set<String>> machineCaps, Set<Item> colonySupplied,
                      Set<Item> requestableInputs) {
        recipes.clear();
        sources.clear();
        invalidItems.clear();
        declaredSinks = Set.copyOf(sinks);
        allowedSources = Set.copyOf(colonySupplied);
        forwardExcluded = Set.of();
        built = false;
        // With no level or no sinks the state stays cleared and built stays false, so getInputsFor
        // and expansionCraftsFor return empty maps.
        if (level == null || sinks.isEmpty()) return;
        Map<Item, List<RecipeNode>> producers = producersFor(level, machineCaps, null);
        // A requestable input that at least one indexed recipe outputs is dropped from the leaf
        // set, so the search crafts it instead of treating it as supplied. producers::containsKey
        // only checks that such a recipe exists, not that its inputs resolve. For example,
        // supplied {ore, ingot} with ingot requestable and an ingot recipe indexed leaves {ore}.
        allowedSources = Set.copyOf(leafSources(colonySupplied, requestableInputs, producers::containsKey));
        // The memos are shared across all sinks, so a subtree common to several sinks is resolved
        // once. Each sink gets a fresh visiting set for cycle detection.
        Map<Item, Boolean> canProduceMemo = new HashMap<>();
        Map<Item, RecipeNode> bestRecipeMemo = new HashMap<>();
        for (Item sink : sinks) {
            if (canProduce(sink, producers, canProduceMemo, bestRecipeMemo, new HashSet<>())) {
                materialize(sink, bestRecipeMemo, new HashSet<>());
                continue;
            }
            LOGGER.debug("[ColonyWorks] RecipeBom: no valid recipe path for declared SINK {} (chain dead-ends at non-supplied intermediate)",
                    registryKey(sink));
            invalidItems.add(sink);
        }
        built = true;
        LOGGER.debug("[ColonyWorks] RecipeBom built: sinks={} sources={} producible-nodes={} invalid={} allowedFromColony={}",
                sinks.size(), sources.size(), recipes.size(), invalidItems.size(), allowedSources.size());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("[ColonyWorks]   allowedFromColony: {}", allowedSources);
            for (Map.Entry<Item, RecipeNode> entry : recipes.entrySet()) {
                LOGGER.debug("[ColonyWorks]   recipe {} \u2190 [{}] {} (yield={}/craft)",
                        BuiltInRegistries.ITEM.getKey(entry.getKey()), entry.getValue().machineBlockId(),
                        entry.getValue().ingredients(), entry.getValue().yieldPerCraft());
            }
            if (!sources.isEmpty()) {
                LOGGER.debug("[ColonyWorks]   sources: {}", sources);
            }
        }
    }

    /**
     * Forward resolution: every item that some indexed recipe outputs is tried as a root, using
     * the given fluid gate. Items in excludedProducts always fail. With no colony supply nothing
     * is resolved and built stays false.
     */
    public void buildAllReachable(Level level, Map<String, Set<String>> machineCaps, Set<Item> colonySupplied,
                                  Set<Item> excludedProducts, Set<String> fluidCapableMachines) {
        recipes.clear();
        sources.clear();
        invalidItems.clear();
        allowedSources = Set.copyOf(colonySupplied);
        declaredSinks = Set.of();
        forwardExcluded = Set.copyOf(excludedProducts);
        built = false;
        if (level == null || colonySupplied.isEmpty()) return;
        Map<Item, List<RecipeNode>> producers = producersFor(level, machineCaps, fluidCapableMachines);
        Map<Item, Boolean> canProduceMemo = new HashMap<>();
        Map<Item, RecipeNode> bestRecipeMemo = new HashMap<>();
        for (Item candidate : producers.keySet()) {
            if (canProduce(candidate, producers, canProduceMemo, bestRecipeMemo, new HashSet<>())) {
                materialize(candidate, bestRecipeMemo, new HashSet<>());
            }
        }
        // Set from recipes after materialize, so it holds every crafted item, intermediates
        // included. A candidate that is itself colony-supplied ends up in sources rather than
        // here.
        declaredSinks = Set.copyOf(recipes.keySet());
        built = true;
        LOGGER.debug("[ColonyWorks] RecipeBom built (forward): producible={} sources={} allowedFromColony={}",
                declaredSinks.size(), sources.size(), allowedSources.size());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("[ColonyWorks]   allowedFromColony: {}", allowedSources);
        }
    }

    /** A recipe taught to a machine, optionally pinned to specific inputs and output. */
    public record TaughtRecipe(ResourceLocation recipeId, String machineBlockId, List<Item> pinnedInputs,
                               Item declaredOutput, @Nullable BlockPos taughtBay) {
        @Nullable
        public BlockPos taughtBay() {
            return taughtBay;
        }
    }

    /**
     * Resolution closed over the taught recipes. allowedSources stays empty, so chooseCandidate
     * takes the first candidate that is not cyclic, and any item without a taught recipe becomes a
     * source. An empty list still marks the BOM built, but hasRecipes is false.
     */
    public void buildFromRecipes(Level level, List<TaughtRecipe> taught) {
        recipes.clear();
        sources.clear();
        invalidItems.clear();
        allowedSources = Set.of();
        forwardExcluded = Set.of();
        declaredSinks = Set.of();
        built = false;
        if (level == null || taught.isEmpty()) {
            built = true;
            logBuild("RecipeBom built (taught): no recipes assigned \u2014 produces nothing");
            return;
        }
        // Every taught output is tried as a root, so declaredSinks ends up as every item reachable
        // through a taught recipe.
        Map<Item, List<RecipeNode>> producers = indexTaughtRecipes(level, taught);
        Map<Item, Boolean> memo = new HashMap<>();
        Map<Item, RecipeNode> bestRecipeMemo = new HashMap<>();
        for (Item out : producers.keySet()) {
            if (canProduceClosed(out, producers, memo, bestRecipeMemo, new HashSet<>())) {
                materialize(out, bestRecipeMemo, new HashSet<>());
            }
        }
        declaredSinks = Set.copyOf(recipes.keySet());
        built = true;
        logBuild(String.format("RecipeBom built (taught): taught-recipes=%d producible=%d sources=%d",
                taught.size(), declaredSinks.size(), sources.size()));
    }

    /**
     * Copies ready-made nodes without any search. Every ingredient representative goes into
     * sources and allowedSources, even when it is also a key in nodes. accumulate still expands
     * such an item, because it looks in recipes before treating an item as a leaf.
     */
    public void buildSynthetic(Level level, Map<Item, RecipeNode> nodes) {
        recipes.clear();
        sources.clear();
        invalidItems.clear();
        forwardExcluded = Set.of();
        declaredSinks = Set.of();
        allowedSources = Set.of();
        built = false;
        if (level == null || nodes.isEmpty()) {
            built = true;
            logBuild("RecipeBom built (flattened): no nodes \u2014 produces nothing");
            return;
        }
        for (Map.Entry<Item, RecipeNode> e : nodes.entrySet()) {
            recipes.put(e.getKey(), e.getValue());
            for (RecipeNode.IngredientSlot slot : e.getValue().ingredients()) {
                sources.add(slot.item());
            }
        }
        declaredSinks = Set.copyOf(nodes.keySet());
        allowedSources = Set.copyOf(sources);
        built = true;
        logBuild("RecipeBom built (flattened): sinks=" + declaredSinks + " sources=" + sources);
    }

    /**
     * Looks each taught entry up by id; ids missing from the recipe manager are logged and
     * skipped. The type id comes from the recipe-type registry, or is empty when the type is
     * unregistered. A declared output produces exactly one node for that item. Without one, each
     * output of the recipe gets its own node carrying that output's expected yield.
     */
    private Map<Item, List<RecipeNode>> indexTaughtRecipes(Level level, List<TaughtRecipe> taught) {
        Map<Item, List<RecipeNode>> result = new HashMap<>();
        for (TaughtRecipe t : taught) {
            Optional<? extends RecipeHolder<?>> holderOpt = level.getRecipeManager().byKey(t.recipeId());
            if (holderOpt.isEmpty()) {
                LOGGER.warn("[ColonyWorks] taught recipe {} not found in registry \u2014 skipping", t.recipeId());
                continue;
            }
            RecipeHolder<?> holder = holderOpt.get();
            ResourceLocation typeKey = BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
            String typeId = typeKey == null ? "" : typeKey.toString();
            // Crafting recipes the press or mixer run automatically take the machine's own type.
            if ("create:mechanical_press".equals(t.machineBlockId()) && isPressAutoSquarePacking(holder)) {
                typeId = "create:compacting";
            }
            if ("create:mechanical_mixer".equals(t.machineBlockId()) && isMixerShapeless(holder)) {
                typeId = "create:mixing";
            }
            // Pins narrow the grouped slots after flattening, so a pin selects among one slot's
            // candidates and leaves its count unchanged.
            List<RecipeNode.IngredientSlot> slots = flattenIngredients(holder.value());
            if (!t.pinnedInputs().isEmpty()) {
                slots = pinSlots(slots, t.pinnedInputs());
            }
            Map<Item, Double> outputs = extractOutputs(holder.value(), level);
            if (t.declaredOutput() != null && t.declaredOutput() != Items.AIR) {
                // When the recipe does not list the declared output, one item per craft is
                // assumed.
                double yield = outputs.getOrDefault(t.declaredOutput(), 1.0);
                result.computeIfAbsent(t.declaredOutput(), k -> new ArrayList<>())
                        .add(new RecipeNode(t.recipeId(), t.machineBlockId(), typeId, slots, yield, t.taughtBay()));
                continue;
            }
            for (Map.Entry<Item, Double> entry : outputs.entrySet()) {
                result.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())
                        .add(new RecipeNode(t.recipeId(), t.machineBlockId(), typeId, slots,
                                entry.getValue(), t.taughtBay()));
            }
        }
        return result;
    }

    /**
     * Each pin narrows the first slot that is not yet pinned and contains it, keeping that slot's
     * count. Pins that match no slot are ignored, and pin order decides which slot a repeated item
     * takes. For example, slots [oak or spruce planks ×4, stick ×1] with pins [spruce] become
     * [spruce ×4, stick ×1].
     */
    private static List<RecipeNode.IngredientSlot> pinSlots(List<RecipeNode.IngredientSlot> slots, List<Item> pins) {
        List<RecipeNode.IngredientSlot> out = new ArrayList<>(slots);
        boolean[] pinned = new boolean[out.size()];
        for (Item pin : pins) {
            for (int i = 0; i < out.size(); i++) {
                if (!pinned[i] && out.get(i).candidates().contains(pin)) {
                    out.set(i, new RecipeNode.IngredientSlot(List.of(pin), out.get(i).count()));
                    pinned[i] = true;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Producibility over the taught recipes only. An item without a working
     * taught recipe counts as a raw input; only a cycle on the current path
     * fails.
     */
    private boolean canProduceClosed(Item item, Map<Item, List<RecipeNode>> producers, Map<Item, Boolean> memo,
                                     Map<Item, RecipeNode> bestRecipe, Set<Item> visiting) {
        Boolean cached = memo.get(item);
        if (cached != null) return cached;
        // A cycle back into the current path returns false without memoising. chooseCandidate then
        // skips that candidate, and an option fails only if every candidate in one of its slots
        // loops.
        if (visiting.contains(item)) return false;
        List<RecipeNode> options = producers.get(item);
        // An item with no taught recipe is a raw input and is memoised as producible.
        if (options == null || options.isEmpty()) {
            memo.put(item, true);
            return true;
        }
        visiting.add(item);
        for (RecipeNode opt : orderForPicking(options)) {
            List<RecipeNode.IngredientSlot> resolved = new ArrayList<>(opt.ingredients().size());
            boolean allOk = true;
            for (RecipeNode.IngredientSlot slot : opt.ingredients()) {
                // allowedSources is empty in the taught build, so this yields the first candidate
                // that does not loop back onto the path.
                Item chosen = chooseCandidate(slot, c -> canProduceClosed(c, producers, memo, bestRecipe, visiting));
                if (chosen == null) { allOk = false; break; }
                resolved.add(new RecipeNode.IngredientSlot(List.of(chosen), slot.count()));
            }
            if (allOk) {
                bestRecipe.put(item, new RecipeNode(opt.recipeId(), opt.machineBlockId(), opt.recipeTypeId(),
                        List.copyOf(resolved), opt.yieldPerCraft(), opt.taughtBay()));
                visiting.remove(item);
                memo.put(item, true);
                return true;
            }
        }
        // No option resolved, yet the item still counts as producible. It has no pick in
        // bestRecipe, so materialize turns it into a source.
        visiting.remove(item);
        memo.put(item, true);
        return true;
    }

    /**
     * Find the id of a recipe of type {@code typeId} whose ingredient slots
     * are covered exactly by {@code inputs} and which outputs {@code output}.
     * Returns empty when there is no match.
     */
    public static java.util.Optional<net.minecraft.resources.ResourceLocation> findTaughtRecipe(
            Level level, String typeId, List<Item> inputs, Item output) {
        // Returns empty for a missing level, empty inputs, a type id that does not parse, or an
        // unregistered type. The first holder in recipe-manager order that matches wins. inputs
        // holds one item per grouped slot, not per ingredient position.
        if (level == null || inputs.isEmpty()) return java.util.Optional.empty();
        net.minecraft.resources.ResourceLocation typeRl = net.minecraft.resources.ResourceLocation.tryParse(typeId);
        if (typeRl == null) return java.util.Optional.empty();
        java.util.Optional<net.minecraft.world.item.crafting.RecipeType<?>> type =
                net.minecraft.core.registries.BuiltInRegistries.RECIPE_TYPE.getOptional(typeRl);
        if (type.isEmpty()) return java.util.Optional.empty();
        List<net.minecraft.world.item.crafting.RecipeHolder<?>> holders =
                level.getRecipeManager().getAllRecipesFor(type.get());
        for (net.minecraft.world.item.crafting.RecipeHolder<?> holder : holders) {
            if (inputsCoverSlots(holder.value(), inputs)
                    && recipeOutputsContain(holder.value(), output, level)) {
                return java.util.Optional.of(holder.id());
            }
        }
        // No native match — fall back to crafting recipes the press compacts
        // automatically, when the server config allows it.
        if ("create:compacting".equals(typeId)
                && AllConfigs.server().recipes.allowShapedSquareInPress.get()) {
            for (net.minecraft.world.item.crafting.RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> holder
                    : level.getRecipeManager().getAllRecipesFor(
                            net.minecraft.world.item.crafting.RecipeType.CRAFTING)) {
                if (isPressAutoSquarePacking(holder)
                        && inputsCoverSlots(holder.value(), inputs)
                        && recipeOutputsContain(holder.value(), output, level)) {
                    return java.util.Optional.of(holder.id());
                }
            }
        }
        // Likewise for shapeless crafting recipes the mixer runs.
        if ("create:mixing".equals(typeId)
                && AllConfigs.server().recipes.allowShapelessInMixer.get()) {
            for (net.minecraft.world.item.crafting.RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> holder
                    : level.getRecipeManager().getAllRecipesFor(
                            net.minecraft.world.item.crafting.RecipeType.CRAFTING)) {
                if (isMixerShapeless(holder)
                        && inputsCoverSlots(holder.value(), inputs)
                        && recipeOutputsContain(holder.value(), output, level)) {
                    return java.util.Optional.of(holder.id());
                }
            }
        }
        return java.util.Optional.empty();
    }

    /**
     * Because slots are grouped, a nine-nugget recipe flattens to one slot of count 9 and is
     * covered by the single input [nugget]. Matching is greedy first-fit without backtracking:
     * each slot, in order, claims the first unused input among its candidates.
     */
    private static boolean inputsCoverSlots(net.minecraft.world.item.crafting.Recipe<?> recipe, List<Item> inputs) {
        // Flattens the recipe into slots and checks the supplied inputs
        // multiset matches: one input per slot, every slot satisfied.
        List<RecipeNode.IngredientSlot> slots = flattenIngredients(recipe);
        if (slots.size() != inputs.size()) return false;
        boolean[] used = new boolean[inputs.size()];
        for (RecipeNode.IngredientSlot slot : slots) {
            boolean matched = false;
            for (int i = 0; i < inputs.size(); i++) {
                if (!used[i] && slot.candidates().contains(inputs.get(i))) {
                    used[i] = true;
                    matched = true;
                    break;
                }
            }
            if (!matched) return false;
        }
        return true;
    }

    /**
     * For processing recipes, any rollable result counts whatever its chance. An exception while
     * reading them falls through to the plain result item, and an exception there gives false.
     */
    private static boolean recipeOutputsContain(net.minecraft.world.item.crafting.Recipe<?> recipe,
                                                Item output, Level level) {
        try {
            if (recipe instanceof com.simibubi.create.content.processing.recipe.ProcessingRecipe<?, ?> pr) {
                for (com.simibubi.create.content.processing.recipe.ProcessingOutput o : pr.getRollableResults()) {
                    var s = o.getStack();
                    if (!s.isEmpty() && s.getItem() == output) return true;
                }
                return false;
            }
        } catch (Exception ignored) {}
        try {
            ItemStack r = recipe.getResultItem(level.registryAccess());
            return !r.isEmpty() && r.getItem() == output;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Recursive producibility check. An item is producible iff it is an
     * allowed source, or some recipe whose inputs are all producible emits it.
     * The resolved pick for each producible item is cached in {@code bestRecipe}.
     */
    private boolean canProduce(Item item, Map<Item, List<RecipeNode>> producers, Map<Item, Boolean> memo,
                               Map<Item, RecipeNode> bestRecipe, Set<Item> visiting) {
        Boolean cached = memo.get(item);
        if (cached != null) return cached;
        // Reaching an item already on the current path is a cycle. It fails here and is not
        // memoised, because the same item may resolve from another path.
        if (visiting.contains(item)) return false;
        // The supply check comes before the exclusion check, so a colony-supplied item counts as
        // producible even when it is excluded.
        if (allowedSources.contains(item)) {
            memo.put(item, true);
            return true;
        }
        if (forwardExcluded.contains(item)) {
            memo.put(item, false);
            return false;
        }
        List<RecipeNode> options = producers.get(item);
        if (options == null || options.isEmpty()) {
            memo.put(item, false);
            return false;
        }
        visiting.add(item);
        // The first option whose every slot yields a producible candidate becomes the pick, so
        // orderForPicking decides which recipe wins among several that work.
        for (RecipeNode opt : orderForPicking(options)) {
            List<RecipeNode.IngredientSlot> resolved = new ArrayList<>(opt.ingredients().size());
            boolean allOk = true;
            for (RecipeNode.IngredientSlot slot : opt.ingredients()) {
                Item chosen = chooseCandidate(slot, c -> canProduce(c, producers, memo, bestRecipe, visiting));
                if (chosen == null) { allOk = false; break; }
                resolved.add(new RecipeNode.IngredientSlot(List.of(chosen), slot.count()));
            }
            if (allOk) {
                bestRecipe.put(item, new RecipeNode(opt.recipeId(), opt.machineBlockId(), opt.recipeTypeId(),
                        List.copyOf(resolved), opt.yieldPerCraft(), opt.taughtBay()));
                visiting.remove(item);
                memo.put(item, true);
                return true;
            }
        }
        visiting.remove(item);
        // A failure below the top level may come from a cycle through an ancestor, so only a
        // top-level failure is memoised.
        if (visiting.isEmpty()) memo.put(item, false);
        return false;
    }

    /**
     * Pick a representative from an ingredient-slot candidate group: the first
     * producible candidate the colony supplies, else the first producible one.
     */
    @Nullable
    private Item chooseCandidate(RecipeNode.IngredientSlot slot, Predicate<Item> producible) {
        Item firstProducible = null;
        for (Item c : slot.candidates()) {
            if (!producible.test(c)) continue;
            if (allowedSources.contains(c)) return c;
            if (firstProducible == null) firstProducible = c;
        }
        return firstProducible;
    }

    /** Records the picked recipes below {@code item}; items without a pick become sources. */
    private void materialize(Item item, Map<Item, RecipeNode> bestRecipe, Set<Item> visited) {
        // The visited set stops repeat work and loops within one root. A colony-supplied item
        // becomes a source even if a pick exists for it; an item with no pick becomes a source as
        // well.
        if (!visited.add(item)) return;
        if (allowedSources.contains(item)) {
            sources.add(item);
            return;
        }
        RecipeNode pick = bestRecipe.get(item);
        if (pick == null) {
            sources.add(item);
            return;
        }
        recipes.put(item, pick);
        for (RecipeNode.IngredientSlot slot : pick.ingredients()) {
            materialize(slot.item(), bestRecipe, visited);
        }
    }

    /** Fewest ingredient slots first, then by recipe id for a stable order. */
    private List<RecipeNode> orderForPicking(List<RecipeNode> options) {
        // Example: options with 1 and 3 slots try the 1-slot recipe first, and two 2-slot recipes
        // are tried in the lexical order of their ids, which keeps the pick the same from run to
        // run.
        List<RecipeNode> sorted = new ArrayList<>(options);
        sorted.sort(Comparator.comparingInt((RecipeNode r) -> r.ingredients().size())
                .thenComparing(r -> r.recipeId().toString()));
        return sorted;
    }

    private Map<Item, List<RecipeNode>> producersFor(Level level, Map<String, Set<String>> machineCaps,
                                                     @Nullable Set<String> fluidGate) {
        // The cache key compares the capability map and the fluid gate by equality only. The level
        // is not part of the key, so invalidateProducerIndex is what forces the index to be read
        // again from the recipe manager.
        if (producerIndex != null && machineCaps.equals(indexedCaps) && Objects.equals(fluidGate, indexedFluid)) {
            return producerIndex;
        }
        producerIndex = indexProducers(level, machineCaps, fluidGate);
        indexedCaps = new HashMap<>(machineCaps);
        // Copies are stored so that later changes to the caller's maps cannot alter the cached
        // key. A null gate stays null, because null means every machine is fluid-capable while an
        // empty set means none is.
        indexedFluid = fluidGate == null ? null : new HashSet<>(fluidGate);
        return producerIndex;
    }

    public void invalidateProducerIndex() {
        producerIndex = null;
        indexedCaps = null;
        indexedFluid = null;
    }

    /**
     * Each machine's declared type ids index every recipe of that type, and unregistered types are
     * skipped. A recipe type shared by two machines gives a separate node per machine. When the
     * press can compact and the server config allows it, square-packing crafting recipes are also
     * indexed as press compacting recipes.
     */
    private Map<Item, List<RecipeNode>> indexProducers(Level level, Map<String, Set<String>> machineCaps,
                                                       @Nullable Set<String> fluidGate) {
        Map<Item, List<RecipeNode>> result = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : machineCaps.entrySet()) {
            String machine = entry.getKey();
            // A null gate lets every machine handle fluid recipes.
            boolean fluidCapable = fluidGate == null || fluidGate.contains(machine);
            for (String typeId : entry.getValue()) {
                Optional<RecipeType<?>> type = BuiltInRegistries.RECIPE_TYPE.getOptional(ResourceLocation.parse(typeId));
                if (type.isEmpty()) continue;
                List<RecipeHolder<?>> holders = level.getRecipeManager().getAllRecipesFor(type.get());
                for (RecipeHolder<?> holder : holders) {
                    indexOne(holder, machine, typeId, level, result, fluidCapable);
                }
            }
        }
        Set<String> pressCaps = machineCaps.get("create:mechanical_press");
        if (pressCaps != null && pressCaps.contains("create:compacting")
                && AllConfigs.server().recipes.allowShapedSquareInPress.get()) {
            for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
                if (isPressAutoSquarePacking(holder)) {
                    boolean pressFluid = fluidGate == null || fluidGate.contains("create:mechanical_press");
                    indexOne(holder, "create:mechanical_press", "create:compacting", level, result, pressFluid);
                }
            }
        }
        return result;
    }

    /** A 2x2 or 3x3 crafting recipe of one ingredient, which the press compacts automatically. */
    private static boolean isPressAutoSquarePacking(RecipeHolder<?> holder) {
        Recipe<?> recipe = holder.value();
        if (!(recipe instanceof CraftingRecipe) || recipe instanceof MechanicalCraftingRecipe) return false;
        if (AllRecipeTypes.shouldIgnoreInAutomation(holder)) return false;
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        return (ingredients.size() == 4 || ingredients.size() == 9) && ItemHelper.matchAllIngredients(ingredients);
    }

    /** A shapeless crafting recipe of more than one ingredient, which the mixer runs automatically. */
    private static boolean isMixerShapeless(RecipeHolder<?> holder) {
        Recipe<?> recipe = holder.value();
        if (!(recipe instanceof CraftingRecipe) || recipe instanceof ShapedRecipe) return false;
        if (recipe.getIngredients().size() <= 1) return false;
        if (isPressAutoSquarePacking(holder)) return false;
        return !AllRecipeTypes.shouldIgnoreInAutomation(holder);
    }

    /**
     * A processing recipe with fluid ingredients is skipped for a machine outside the fluid gate.
     * Recipes with no item ingredients or no item outputs are dropped too. Each output gets its
     * own node, all sharing one slot list, with that output's expected yield.
     */
    private void indexOne(RecipeHolder<?> holder, String machineId, String recipeTypeId, Level level,
                          Map<Item, List<RecipeNode>> result, boolean machineFluidCapable) {
        Recipe<?> recipe = holder.value();
        if (!machineFluidCapable && recipe instanceof ProcessingRecipe<?, ?> pr && !pr.getFluidIngredients().isEmpty()) {
            return;
        }
        List<RecipeNode.IngredientSlot> slots = flattenIngredients(recipe);
        if (slots.isEmpty()) return;
        Map<Item, Double> outputs = extractOutputs(recipe, level);
        if (outputs.isEmpty()) return;
        for (Map.Entry<Item, Double> entry : outputs.entrySet()) {
            RecipeNode node = new RecipeNode(holder.id(), machineId, recipeTypeId, slots, entry.getValue());
            result.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(node);
        }
    }

    /** Groups identical ingredients into one slot each, counting how often they occur. */
    private static List<RecipeNode.IngredientSlot> flattenIngredients(Recipe<?> recipe) {
        LinkedHashMap<String, RecipeNode.IngredientSlot> grouped = new LinkedHashMap<>();
        for (Ingredient ing : recipe.getIngredients()) {
            if (ing.isEmpty()) continue;
            ItemStack[] stacks = ing.getItems();
            if (stacks.length == 0) continue;
            TreeMap<String, Item> candidates = new TreeMap<>();
            for (ItemStack s : stacks) {
                if (!s.isEmpty()) {
                    candidates.put(registryKey(s.getItem()), s.getItem());
                }
            }
            if (candidates.isEmpty()) continue;
            String key = String.join(",", candidates.keySet());
            RecipeNode.IngredientSlot existing = grouped.get(key);
            int count = existing == null ? 1 : existing.count() + 1;
            grouped.put(key, new RecipeNode.IngredientSlot(List.copyOf(candidates.values()), count));
        }
        return List.copyOf(grouped.values());
    }

    /** Expected output count per craft for each item, weighted by output chance. */
    private Map<Item, Double> extractOutputs(Recipe<?> recipe, Level level) {
        Map<Item, Double> outs = new HashMap<>();
        boolean handled = false;
        if (recipe instanceof SequencedAssemblyRecipe sar) {
            handled = true;
            double totalWeight = 0.0;
            for (ProcessingOutput o : sar.resultPool) {
                totalWeight += o.getChance();
            }
            if (totalWeight > 0.0) {
                for (ProcessingOutput o : sar.resultPool) {
                    ItemStack s = o.getStack();
                    if (s.isEmpty()) continue;
                    outs.merge(s.getItem(), s.getCount() * (o.getChance() / totalWeight), Double::sum);
                }
            }
        } else if (recipe instanceof ProcessingRecipe<?, ?> pr) {
            handled = true;
            for (ProcessingOutput o : pr.getRollableResults()) {
                ItemStack s = o.getStack();
                if (s.isEmpty()) continue;
                outs.merge(s.getItem(), (double) s.getCount() * o.getChance(), Double::sum);
            }
        }
        if (!handled) {
            try {
                ItemStack r = recipe.getResultItem(level.registryAccess());
                if (!r.isEmpty()) {
                    outs.put(r.getItem(), (double) r.getCount());
                }
            } catch (Exception ignored) {}
        }
        return outs;
    }

    /**
     * Unregistered items map to an empty key, which then sorts first among candidate keys.
     */
    private static String registryKey(Item item) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item);
        return rl == null ? "" : rl.toString();
    }

    /**
     * False before any build, after a build that resolved nothing, and after a taught or synthetic
     * build with no input.
     */
    public boolean hasRecipes() {
        return built && !recipes.isEmpty();
    }

    /**
     * After build this is the requested sink set, invalid sinks included. After the forward,
     * taught, synthetic or assembly paths it is the set of crafted items. It is always an
     * immutable set.
     */
    public Set<Item> getProducibleItems() {
        return declaredSinks;
    }

    public Set<Item> sources() {
        return Collections.unmodifiableSet(sources);
    }

    public boolean isSource(Item item) {
        return sources.contains(item);
    }

    /**
     * Null for sources, unresolved items, and items outside the tree.
     */
    @Nullable
    public RecipeNode recipeFor(Item item) {
        return recipes.get(item);
    }

    public Set<Item> getDeclaredSinks() {
        return Collections.unmodifiableSet(declaredSinks);
    }

    /** Every candidate item of every ingredient slot in the resolved tree. */
    public Set<Item> ingredientItems() {
        Set<Item> out = new HashSet<>();
        for (RecipeNode node : recipes.values()) {
            for (RecipeNode.IngredientSlot slot : node.ingredients()) {
                out.addAll(slot.candidates());
            }
        }
        return out;
    }

    /** The colony-supplied items minus the requestable inputs the own rig can produce. */
    public static Set<Item> leafSources(Set<Item> colonySupplied, Set<Item> requestableInputs,
                                        Predicate<Item> ownRigProduces) {
        Set<Item> out = new HashSet<>(colonySupplied);
        for (Item requestable : requestableInputs) {
            if (ownRigProduces.test(requestable)) {
                out.remove(requestable);
            }
        }
        return out;
    }

    public Set<Item> getInvalidItems() {
        return Collections.unmodifiableSet(invalidItems);
    }

    /**
     * Register a sequenced-assembly recipe as a sink. Its yield is the success
     * chance, and the transitional item is left out of the inputs.
     */
    public void addSequencedAssemblyTarget(Level level, ResourceLocation recipeId, String machineBlockId) {
        if (level == null) return;
        Optional<? extends RecipeHolder<?>> holderOpt = level.getRecipeManager().byKey(recipeId);
        if (holderOpt.isEmpty() || !(holderOpt.get().value() instanceof SequencedAssemblyRecipe assembly)) {
            LOGGER.warn("[ColonyWorks] sequenced-assembly target {} missing or not a create:sequenced_assembly recipe \u2014 assembly module stays inert",
                    recipeId);
            return;
        }
        if (assembly.resultPool.isEmpty()) {
            LOGGER.warn("[ColonyWorks] sequenced-assembly target {} has an empty result pool \u2014 assembly module stays inert",
                    recipeId);
            return;
        }
        Item output = assembly.resultPool.getFirst().getStack().getItem();
        double successChance = assembly.getOutputChance();
        Item transitional = assembly.getTransitionalItem().getItem();
        Map<String, RecipeNode.IngredientSlot> grouped = new LinkedHashMap<>();
        mergeIngredient(grouped, assembly.getIngredient(), 1);
        // A loop count below 1 is treated as 1, so step ingredients always count at least once.
        int loops = Math.max(1, assembly.getLoops());
        for (SequencedRecipe<?> step : assembly.getSequence()) {
            NonNullList<Ingredient> ingredients = step.getRecipe().getIngredients();
            // Slot 0 of each step is the item being assembled.
            for (int i = 1; i < ingredients.size(); i++) {
                mergeIngredient(grouped, ingredients.get(i), loops);
            }
        }
        List<RecipeNode.IngredientSlot> slots = new ArrayList<>();
        for (RecipeNode.IngredientSlot slot : grouped.values()) {
            // The transitional item is dropped only when a slot is exactly that single item; a
            // slot that merely lists it among other candidates stays.
            if (slot.candidates().size() == 1 && slot.candidates().get(0) == transitional) continue;
            // Each slot is narrowed to its representative, the candidate with the first registry
            // key.
            slots.add(new RecipeNode.IngredientSlot(List.of(slot.item()), slot.count()));
        }
        RecipeNode node = new RecipeNode(recipeId, machineBlockId, "create:sequenced_assembly", List.copyOf(slots),
                successChance);
        recipes.put(output, node);
        Set<Item> sinks = new HashSet<>(declaredSinks);
        sinks.add(output);
        declaredSinks = Set.copyOf(sinks);
        for (RecipeNode.IngredientSlot slot : node.ingredients()) {
            // Inputs the tree already crafts stay expandable; only the others become sources.
            if (!recipes.containsKey(slot.item())) {
                sources.add(slot.item());
            }
        }
        built = true;
        logBuild(String.format("RecipeBom assembly sink registered: %s \u2190 %s via %s (P(success)=%.2f, loops=%d)",
                BuiltInRegistries.ITEM.getKey(output), node.ingredients(), recipeId, successChance, loops));
    }

    /**
     * Works like flattenIngredients but adds times to the slot count instead of 1. For example, a
     * cog added once and then with times 3 gives a count of 4.
     */
    private static void mergeIngredient(Map<String, RecipeNode.IngredientSlot> grouped, Ingredient ing, int times) {
        if (ing == null || ing.isEmpty()) return;
        TreeMap<String, Item> candidates = new TreeMap<>();
        for (ItemStack s : ing.getItems()) {
            if (!s.isEmpty()) {
                candidates.put(registryKey(s.getItem()), s.getItem());
            }
        }
        if (candidates.isEmpty()) return;
        String key = String.join(",", candidates.keySet());
        RecipeNode.IngredientSlot existing = grouped.get(key);
        int count = (existing == null ? 0 : existing.count()) + times;
        grouped.put(key, new RecipeNode.IngredientSlot(List.copyOf(candidates.values()), count));
    }

    public Map<Item, Integer> getInputsFor(Item sink, int desiredCount) {
        return getInputsFor(sink, desiredCount, Map.of());
    }

    /**
     * available is copied, so the caller's stock map is never changed. Stock is drawn item by item
     * as the tree is walked, so the branch visited first uses it first. For example, asking for 4
     * of an item with 1 in stock expands only the remaining 3.
     */
    public Map<Item, Integer> getInputsFor(Item sink, int desiredCount, Map<Item, Integer> available) {
        if (desiredCount <= 0 || !hasRecipes()) return Map.of();
        Map<Item, Integer> bom = new HashMap<>();
        Map<Item, Integer> remaining = new HashMap<>(available);
        accumulate(sink, desiredCount, bom, remaining);
        LOGGER.debug("[ColonyWorks] RecipeBom.getInputsFor({} \u00d7{}, available={}) \u2192 {}",
                sink, desiredCount, available, bom);
        return bom;
    }

    /** As {@link #getInputsFor(Item, int, Map)}, also reporting how much of {@code available} was drawn. */
    public Map<Item, Integer> getInputsFor(Item sink, int desiredCount, Map<Item, Integer> available,
                                           Map<Item, Integer> consumedOut) {
        if (desiredCount <= 0 || !hasRecipes()) return Map.of();
        Map<Item, Integer> bom = new HashMap<>();
        Map<Item, Integer> remaining = new HashMap<>(available);
        accumulate(sink, desiredCount, bom, remaining);
        for (Map.Entry<Item, Integer> e : available.entrySet()) {
            int drawn = e.getValue() - remaining.getOrDefault(e.getKey(), 0);
            if (drawn > 0) {
                consumedOut.put(e.getKey(), drawn);
            }
        }
        LOGGER.debug("[ColonyWorks] RecipeBom.getInputsFor({} \u00d7{}, available={}) \u2192 bom={} consumed={}",
                sink, desiredCount, available, bom, consumedOut);
        return bom;
    }

    /** How many crafts each node of the tree needs to produce {@code desiredCount} of {@code sink}. */
    public Map<Item, Integer> expansionCraftsFor(Item sink, int desiredCount, Map<Item, Integer> available) {
        Map<Item, Integer> nodeCrafts = new HashMap<>();
        if (desiredCount <= 0 || !hasRecipes()) return nodeCrafts;

        RecipeNode root = recipes.get(sink);
        if (root == null || sources.contains(sink)) return nodeCrafts;
        Map<Item, Integer> remaining = new HashMap<>(available);
        Map<Item, Integer> leafScratch = new HashMap<>();
        Set<Item> path = new HashSet<>();
        // The sink starts on the path, so a recipe that loops back to it stops at that point
        // instead of expanding again.
        path.add(sink);
        int crafts = ProductionMath.craftsNeeded(desiredCount, root.yieldPerCraft());
        nodeCrafts.put(sink, crafts);
        for (RecipeNode.IngredientSlot slot : root.ingredients()) {
            accumulate(slot.item(), slot.count() * crafts, leafScratch, remaining, nodeCrafts, path);
        }
        LOGGER.debug("[ColonyWorks] RecipeBom.expansionCraftsFor({} \u00d7{}, available={}) \u2192 {}",
                sink, desiredCount, available, nodeCrafts);
        return nodeCrafts;
    }

    private void accumulate(Item item, int count, Map<Item, Integer> bom,
                            Map<Item, Integer> remaining) {
        accumulate(item, count, bom, remaining, null, null);
    }

    /**
     * Steps run in order: draw on stock, then treat an item with no recipe as a leaf, then expand.
     * Expansion asks ProductionMath.craftsNeeded for the craft count from the remaining need and
     * the node's yield, and multiplies each slot's count by it. A count of zero or less, including
     * what is left after stock covers it, adds nothing.
     */
    private void accumulate(Item item, int count,
                              Map<Item, Integer> bom,
                              Map<Item, Integer> remaining,
                              @Nullable Map<Item, Integer> nodeCrafts,
                              @Nullable Set<Item> path) {
        if (count <= 0) return;
        // 1. Satisfy from remaining stock.
        int avail = remaining.getOrDefault(item, 0);
        if (avail > 0) {
            int take = Math.min(avail, count);
            remaining.put(item, avail - take);
            count -= take;
            if (count <= 0) return;
        }
        // 2. Expand via recipe if one exists; else leaf.
        RecipeNode node = recipes.get(item);
        if (node == null) {
            bom.merge(item, count, Integer::sum);
            return;
        }
        // 3. Expand. When a path is tracked, a re-visit on the current path is skipped.
        if (path != null && !path.add(item)) return;
        int crafts = ProductionMath.craftsNeeded(count, node.yieldPerCraft());
        if (nodeCrafts != null) nodeCrafts.merge(item, crafts, Integer::sum);
        for (RecipeNode.IngredientSlot slot : node.ingredients()) {
            accumulate(slot.item(), slot.count() * crafts, bom, remaining, nodeCrafts, path);
        }
        // Removing the item after its children lets a sibling branch expand the same item again,
        // and its crafts are then summed into nodeCrafts.
        if (path != null) path.remove(item);
    }
}
