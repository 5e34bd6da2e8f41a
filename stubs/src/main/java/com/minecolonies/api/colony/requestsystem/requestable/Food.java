// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.Food): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A request for {@code count} items of food. Food here is what the common item tag {@code c:foods} holds
 * (items carry no food properties in the stand-in host).
 */
public class Food extends AbstractDeliverable {
    private static final TagKey<Item> FOODS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "foods"));

    public Food(final int count) {
        this(count, 1);
    }

    public Food(final int count, final int minCount) {
        super(count, minCount, ItemStack.EMPTY);
    }

    @Override
    protected boolean matchesItem(final ItemStack stack) {
        return stack.is(FOODS);
    }

    @Override
    public Food copyWithCount(final int newCount) {
        return new Food(newCount, minCountFor(newCount));
    }

    @Override
    public String toString() {
        return "Food{" + getCount() + "}";
    }
}
