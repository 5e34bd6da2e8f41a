package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.compat.FreqRetuner;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;
import com.simibubi.create.content.logistics.stockTicker.PackageOrder;
import com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts;
import com.simibubi.create.content.logistics.stockTicker.StockTickerBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Issues crafting and mixing requests through a rig's stock ticker as
 * {@link PackageOrderWithCrafts}, using the ticker's
 * {@code broadcastPackageRequest} directly.
 */
public final class CrafterRequestController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CrafterRequestController.class);
    /** Tickers already warned about a baked frequency (see {@link FreqRetuner#isKnownBaked}). */
    private static final Set<BlockPos> BAKED_FREQ_WARNED = ConcurrentHashMap.newKeySet();

    private CrafterRequestController() {}

    /** The first stock ticker in {@code region}, or null. */
    public static BlockPos findStockTicker(Level level, BoundingBox region) {
        if (region == null) return null;
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            if (level.getBlockEntity(p) instanceof StockTickerBlockEntity) return p.immutable();
        }
        return null;
    }

    /**
     * Order {@code recipe} up to {@code maxCount} times via the ticker. Ingredients are
     * scaled by the craft count and checked against the network's stock summary; the
     * count is clamped to the number of full sets in stock, and nothing is ordered if
     * not even one set is stocked. Returns the crafts actually ordered (0 on failure).
     */
    public static int tryFire(Level level, BlockPos tickerPos, CraftingRecipe recipe, int maxCount) {
        StockTickerBlockEntity ticker = ticker(level, tickerPos);
        if (ticker == null || ticker.behaviour == null || ticker.behaviour.freqId == null) return 0; // needs binding
        // A ticker still on a baked frequency is skipped, warning once per ticker.
        if (FreqRetuner.isKnownBaked(ticker.behaviour.freqId)) {
            // Set.add is false for a position already warned, so each ticker position logs once.
            // The set is never cleared, so the same position never warns again.
            if (BAKED_FREQ_WARNED.add(tickerPos.immutable())) {
                LOGGER.warn("[ColonyWorks] crafter ticker at {} is still tuned to baked freq {} — skipping craft requests until its module bay is re-tuned",
                        tickerPos.toShortString(), ticker.behaviour.freqId);
            }
            return 0;
        }
        // The same summary drives slot resolution in recipePattern, so pattern slots prefer item
        // variants the network actually stocks.
        InventorySummary stock = LogisticsManager.getSummaryOfNetwork(ticker.behaviour.freqId, false);

        List<BigItemStack> pattern = recipePattern(recipe, stock.getStacks());
        // Collapse the pattern to a unit recipe (merge identical slots into counts).
        List<BigItemStack> perSet = new ArrayList<>();
        for (BigItemStack slot : pattern) {
            if (slot.stack.isEmpty()) continue;
            BigItemStack existing = null;
            // For a shaped recipe with eight identical slots, perSet ends up as one entry with
            // count 8.
            for (BigItemStack b : perSet) if (ItemStack.isSameItemSameComponents(b.stack, slot.stack)) {
                existing = b;
                break;
            }
            if (existing == null) perSet.add(new BigItemStack(slot.stack.copy(), 1));
            else existing.count++;
        }
        if (perSet.isEmpty()) return 0; // pattern has no items — nothing to order

        // Orderable sets = min over ingredients of availableCount / perSetCount.
        int sets = Integer.MAX_VALUE;
        // With 20 planks at 4 per set and 3 sticks at 2 per set, the counts are 5 and 1, so sets
        // is 1.
        for (BigItemStack b : perSet) sets = Math.min(sets, stock.getCountOf(b.stack) / b.count);
        if (sets <= 0) return 0; // not fully stocked → skip
        int count = Math.min(sets, maxCount);

        List<BigItemStack> ingredients = new ArrayList<>(perSet.size());
        // Ordered amount is the per-set count times the craft count, for example 4 planks × 5
        // crafts = 20.
        for (BigItemStack b : perSet) ingredients.add(new BigItemStack(b.stack.copy(), b.count * count));
        PackageOrderWithCrafts order = new PackageOrderWithCrafts(new PackageOrder(ingredients),
                List.of(new PackageOrderWithCrafts.CraftingEntry(new PackageOrder(pattern), count)));
        boolean accepted = ticker.broadcastPackageRequest(LogisticallyLinkedBehaviour.RequestType.REDSTONE, order, null, "");
        return accepted ? count : 0;
    }

    /**
     * Issue a package request for sets of one alloy recipe at the mixer, with each
     * input capped at {@code maxItemsPerReagent} (but never below one craft) and at
     * most {@code maxCrafts} sets. Returns the crafts actually ordered — 0 if the
     * ticker is unbound or baked, or the stock network can't cover a single set.
     */
    public static int tryFireMixing(Level level, BlockPos tickerPos, RecipeBom.RecipeNode node,
                                    int maxItemsPerReagent, int maxCrafts) {
        StockTickerBlockEntity ticker = ticker(level, tickerPos);
        if (ticker == null || ticker.behaviour == null || ticker.behaviour.freqId == null) return 0;
        // Same baked-freq guard as the crafter.
        if (FreqRetuner.isKnownBaked(ticker.behaviour.freqId)) {
            if (BAKED_FREQ_WARNED.add(tickerPos.immutable())) {
                LOGGER.warn("[ColonyWorks] alloy ticker at {} is still tuned to baked freq {} — skipping package orders until its module bay is re-tuned",
                        tickerPos.toShortString(), ticker.behaviour.freqId);
            }
            return 0;
        }

        // One recipe set = each unique ingredient × its per-set count.
        Map<Item, Integer> perSet = new LinkedHashMap<>();
        for (RecipeBom.RecipeNode.IngredientSlot slot : node.ingredients()) {
            // Counts below 1 are raised to 1, so the division below never divides by zero.
            // Repeated items are summed into one entry.
            perSet.merge(slot.item(), Math.max(1, slot.count()), Integer::sum);
        }
        if (perSet.isEmpty()) return 0;

        InventorySummary stock = LogisticsManager.getSummaryOfNetwork(ticker.behaviour.freqId, false);
        int sets = Integer.MAX_VALUE;
        int maxPerCraft = 1; // largest per-craft draw of any single ingredient — bounds the cap below
        for (Map.Entry<Item, Integer> e : perSet.entrySet()) {
            sets = Math.min(sets, stock.getCountOf(new ItemStack(e.getKey())) / e.getValue());
            maxPerCraft = Math.max(maxPerCraft, e.getValue());
        }
        if (sets <= 0) return 0; // not even one full set in stock → skip

        // Per-reagent cap converted to whole crafts, but never below one craft.
        int crafts = Math.min(Math.min(sets, Math.max(1, maxItemsPerReagent / maxPerCraft)),
                maxCrafts);
        List<BigItemStack> order = new ArrayList<>(perSet.size());
        for (Map.Entry<Item, Integer> e : perSet.entrySet()) {
            order.add(new BigItemStack(new ItemStack(e.getKey()), e.getValue() * crafts));
        }
        boolean accepted = ticker.broadcastPackageRequest(LogisticallyLinkedBehaviour.RequestType.REDSTONE,
                PackageOrderWithCrafts.simple(order), null, "");
        return accepted ? crafts : 0;
    }

    /**
     * Returns null when the position holds no stock ticker, including after it was removed.
     */
    private static StockTickerBlockEntity ticker(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof StockTickerBlockEntity t ? t : null;
    }

    /**
     * {@code recipe}'s 9-slot crafter pattern: per slot, empty when the recipe has none,
     * else an item in stock that matches the ingredient, else the ingredient's first
     * listed item. Narrow recipes are padded into 3-column rows.
     */
    public static List<BigItemStack> recipePattern(CraftingRecipe recipe, List<BigItemStack> available) {
        List<BigItemStack> grid = new ArrayList<>();
        BigItemStack empty = new BigItemStack(ItemStack.EMPTY, 1);
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // For a shapeless recipe with 5 ingredients, width is 3 and height is 5 / 3 + 1 = 2. With
        // 9 ingredients, height is min(3, 4) = 3.
        int width = Math.min(3, ingredients.size());
        int height = Math.min(3, ingredients.size() / 3 + 1);
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
        }
        // Offset single-row / single-column recipes within the 3x3.
        if (height == 1) for (int i = 0; i < 3; i++) grid.add(empty);
        // A one-column recipe gets one leading empty slot. Padding after each row adds two more,
        // keeping it in the middle column.
        if (width == 1) grid.add(empty);
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            grid.add(ingredient.isEmpty() ? empty : resolveIngredient(ingredient, available, empty));
            // After every width items, the row is padded out to 3 columns without passing 9 slots.
            // For width 2 the layout is a, b, empty, c, d, empty.
            if (width < 3 && (i + 1) % width == 0) for (int j = 0; j < 3 - width && grid.size() < 9; j++) grid.add(empty);
        }
        while (grid.size() < 9) grid.add(empty);
        return grid;
    }

    /** Prefer an item the network stocks; else the ingredient's first listed item. */
    private static BigItemStack resolveIngredient(Ingredient ingredient, List<BigItemStack> available, BigItemStack empty) {
        for (BigItemStack inStock : available) {
            // The first stocked match in summary order wins. Entries with a zero count are
            // skipped.
            if (inStock.count > 0 && ingredient.test(inStock.stack)) return new BigItemStack(inStock.stack.copy(), 1);
        }
        ItemStack[] options = ingredient.getItems();
        // An ingredient that lists no items yields an empty slot.
        return options.length == 0 ? empty : new BigItemStack(options[0].copy(), 1);
    }

}
