// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Item): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/**
 * An item kind. Items are singletons compared by identity (they are used as map keys); the registry
 * name comes from {@code BuiltInRegistries.ITEM}.
 */
public class Item implements ItemLike {
    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final int maxStackSize;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** The item that stays in the grid after crafting with this one, or null. */
    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    /** "item.namespace.path", from the registry name. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            if (builtInRegistryHolder.key() == null) return "item.unregistered";
            ResourceLocation id = builtInRegistryHolder.key().location();
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    @Override
    public String toString() {
        return builtInRegistryHolder.key() != null ? builtInRegistryHolder.key().location().toString() : "unregistered_item";
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;
        Item craftingRemainingItem;

        public Properties() {
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }
    }
}
