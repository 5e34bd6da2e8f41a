/*
 * Wraps a request's requestable in one of six records. Each answers whether a stack qualifies, how
 * many units are needed, how to describe the request in logs and how much matching stock the
 * network holds, through the matching NetworkIntegration query. fromRequest picks the variant with
 * instanceof checks in a fixed order. It returns null for unsupported types and for Stack or
 * StackList payloads with no items. Of the variants, only StackMatcher overrides the exact-match
 * pair and only ToolMatcher overrides rankItem; the rest keep the interface defaults.
 */
package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Burnable;
import com.minecolonies.api.colony.requestsystem.requestable.Food;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.RequestTag;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Sealed view of the item predicate behind a request, one variant per
 * supported requestable type.
 */
public sealed interface RequestMatcher
        permits RequestMatcher.StackMatcher, RequestMatcher.ToolMatcher,
        RequestMatcher.FoodMatcher, RequestMatcher.BurnableMatcher,
        RequestMatcher.TagMatcher, RequestMatcher.StackListMatcher {

    boolean matches(ItemStack stack);

    int getRequiredQuantity();

    /** Human-readable summary for logging. */
    String getDescription();

    /**
     * Local stock in the network for this predicate.
     */
    long localStockIn(NetworkIntegration network);

    /**
     * Fit score among matching items — a tool's mining level. 0 = no opinion.
     */
    default int rankItem(ItemStack stack) {
        return 0;
    }

    /** True for an exact-stack predicate. */
    default boolean isExactMatch() {
        return false;
    }

    /** The concrete item an exact-stack predicate demands; null for every other matcher variant. */
    default @Nullable ItemStack getExactItem() {
        return null;
    }

    /**
     * The item is the copy made in fromRequest, and quantity comes from the Stack's own count.
     */
    record StackMatcher(ItemStack item, int quantity) implements RequestMatcher {
        @Override
        public boolean isExactMatch() {
            return true;
        }

        @Override
        public ItemStack getExactItem() {
            return item;
        }

        @Override
        public boolean matches(ItemStack stack) {
            // Both sides are wrapped in ItemStackKey and compared by that key's equality, the same
            // key FulfillmentLedger uses for claims.
            return new ItemMatch.ItemStackKey(stack).equals(new ItemMatch.ItemStackKey(item));
        }

        @Override
        public int getRequiredQuantity() {
            return quantity;
        }

        @Override
        public String getDescription() {
            return quantity + "x " + item.getHoverName().getString();
        }

        @Override
        public long localStockIn(NetworkIntegration network) {
            // Stock is looked up for this exact item only.
            return network.getStockLevel(item);
        }
    }

    record ToolMatcher(Tool tool) implements RequestMatcher {
        @Override
        public boolean matches(ItemStack stack) {
            // A damaged stack is rejected even when the Tool itself would accept it.
            return !stack.isDamaged() && tool.matches(stack);
        }
        @Override
        public int rankItem(ItemStack stack) {
            // Ranks by the stack's mining level as judged by the requested equipment type.
            return tool.getEquipmentType().getMiningLevel(stack);
        }
        @Override
        public int getRequiredQuantity() {
            // A tool request is always for a single unit.
            return 1;
        }
        @Override
        public String getDescription() {
            return "Tool: " + tool.getEquipmentType().getRegistryName().getPath()
                    + " (L" + tool.getMinLevel() + "-" + tool.getMaxLevel() + ")";
        }
        @Override
        public long localStockIn(NetworkIntegration network) {
            // Reports presence only: 1 if any matching tool exists in the network, otherwise 0,
            // never a count.
            return network.hasMatchingToolInNetwork(tool) ? 1 : 0;
        }
    }

    record FoodMatcher(Food food) implements RequestMatcher {
        @Override
        public boolean matches(ItemStack stack) {
            return food.matches(stack);
        }
        @Override
        public int getRequiredQuantity() {
            return food.getCount();
        }
        @Override
        public String getDescription() {
            return food.getCount() + "x Food";
        }
        @Override
        public long localStockIn(NetworkIntegration network) {
            return network.getStockLevelForFood(food);
        }
    }

    record BurnableMatcher(Burnable burnable) implements RequestMatcher {
        @Override
        public boolean matches(ItemStack stack) {
            // Any furnace fuel matches here, whatever the Burnable holds, while the stock figure
            // comes from the Burnable-specific network query.
            return FurnaceBlockEntity.isFuel(stack);
        }
        @Override
        public int getRequiredQuantity() {
            return burnable.getCount();
        }
        @Override
        public String getDescription() {
            return burnable.getCount() + "x Fuel";
        }
        @Override
        public long localStockIn(NetworkIntegration network) {
            return network.getStockLevelForBurnable(burnable);
        }
    }

    record TagMatcher(RequestTag requestTag) implements RequestMatcher {
        @Override
        public boolean matches(ItemStack stack) {
            // Matches by membership of the request's item tag.
            return stack.is(requestTag.getTag());
        }
        @Override
        public int getRequiredQuantity() {
            return requestTag.getCount();
        }
        @Override
        public String getDescription() {
            return requestTag.getCount() + "x #" + requestTag.getTag().location().getPath();
        }
        @Override
        public long localStockIn(NetworkIntegration network) {
            return network.getStockLevelForTag(requestTag.getTag());
        }
    }

    record StackListMatcher(StackList stackList) implements RequestMatcher {
        @Override
        public boolean matches(ItemStack stack) {
            return stackList.matches(stack);
        }
        @Override
        public int getRequiredQuantity() {
            return stackList.getCount();
        }
        @Override
        public String getDescription() {
            // Example: a count of 16 with three stacks whose first is named Oak Log gives "16x Oak
            // Log (+2 alternatives)". The null or empty case is still handled for records built
            // directly rather than through fromRequest.
            List<ItemStack> stacks = stackList.getStacks();
            if (stacks == null || stacks.isEmpty()) {
                return stackList.getCount() + "x StackList (empty)";
            }
            String first = stacks.get(0).getHoverName().getString();
            if (stacks.size() == 1) {
                return stackList.getCount() + "x " + first;
            }
            return stackList.getCount() + "x " + first + " (+" + (stacks.size() - 1) + " alternatives)";
        }
        @Override
        public long localStockIn(NetworkIntegration network) {
            return network.getStockLevelForStackList(stackList);
        }
    }

    /**
     * Builds a matcher for the request's payload, or {@code null} if the
     * payload type is unsupported or carries no items.
     */
    static @Nullable RequestMatcher fromRequest(IRequest<?> request) {
        // The order of checks decides the variant when a requestable is an instance of more than
        // one of these types.
        IRequestable requestable = request.getRequest();
        if (requestable instanceof Stack stack) {
            ItemStack item = stack.getStack();
            if (item == null || item.isEmpty()) {
                return null;
            }
            // The stack is copied so later changes to the request's stack do not alter the
            // matcher.
            return new StackMatcher(item.copy(), stack.getCount());
        }
        if (requestable instanceof Tool tool) {
            return new ToolMatcher(tool);
        }
        if (requestable instanceof Food food) {
            return new FoodMatcher(food);
        }
        if (requestable instanceof Burnable burnable) {
            return new BurnableMatcher(burnable);
        }
        if (requestable instanceof RequestTag requestTag) {
            return new TagMatcher(requestTag);
        }
        if (requestable instanceof StackList stackList) {
            List<ItemStack> stacks = stackList.getStacks();
            if (stacks == null || stacks.isEmpty()) {
                return null;
            }
            return new StackListMatcher(stackList);
        }
        // Any other requestable type gives no matcher.
        return null;
    }
}
