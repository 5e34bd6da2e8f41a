// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Ingredient): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One recipe slot: the items that may fill it, given directly or by an item tag (read when asked). */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        List<ItemStack> list = Arrays.stream(stacks).filter(s -> !s.isEmpty()).toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** The matching stacks (one per item). */
    public ItemStack[] getItems() {
        if (tag == null) return stacks.toArray(new ItemStack[0]);
        List<ItemStack> out = new ArrayList<>();
        for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            out.add(new ItemStack(h.value()));
        }
        return out.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return tag == null && stacks.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack matches the empty ingredient in this stub, while Minecraft's test returns
        // false for null.
        if (stack == null || stack.isEmpty()) return isEmpty();
        if (tag != null) return stack.is(tag);
        for (ItemStack s : stacks) {
            if (s.is(stack.getItem())) return true;
        }
        return false;
    }
}
