// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.RequestTag): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A request for {@code count} items in an item tag. */
public class RequestTag extends AbstractDeliverable {
    private final TagKey<Item> tag;

    public RequestTag(final TagKey<Item> tag, final int count) {
        this(tag, count, count);
    }

    public RequestTag(final TagKey<Item> tag, final int count, final int minCount) {
        super(count, minCount, ItemStack.EMPTY);
        this.tag = tag;
    }

    public TagKey<Item> getTag() {
        return tag;
    }

    @Override
    protected boolean matchesItem(final ItemStack stack) {
        return stack.is(tag);
    }

    @Override
    public RequestTag copyWithCount(final int newCount) {
        return new RequestTag(tag, newCount, minCountFor(newCount));
    }

    @Override
    public String toString() {
        return "RequestTag{" + getCount() + "x #" + tag + "}";
    }
}
