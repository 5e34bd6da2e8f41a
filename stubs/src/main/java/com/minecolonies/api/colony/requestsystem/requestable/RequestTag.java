// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.RequestTag): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A request for {@code count} items in an item tag. */
public class RequestTag implements IDeliverable {
    private final TagKey<Item> tag;
    private final int count;
    private final int minCount;
    private ItemStack result = ItemStack.EMPTY;

    public RequestTag(final TagKey<Item> tag, final int count) {
        this(tag, count, count);
    }

    public RequestTag(final TagKey<Item> tag, final int count, final int minCount) {
        this.tag = tag;
        this.count = count;
        this.minCount = minCount;
    }

    public TagKey<Item> getTag() {
        return tag;
    }

    @Override
    public boolean matches(final ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.is(tag);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getMinimumCount() {
        return minCount;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    @Override
    public void setResult(final ItemStack result) {
        this.result = result;
    }

    @Override
    public RequestTag copyWithCount(final int newCount) {
        return new RequestTag(tag, newCount, Math.min(minCount, newCount));
    }

    @Override
    public String toString() {
        return "RequestTag{" + count + "x #" + tag + "}";
    }
}
