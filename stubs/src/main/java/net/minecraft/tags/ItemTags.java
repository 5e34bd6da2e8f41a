// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.ItemTags): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Built-in item tag keys (membership is filled by the host). */
public final class ItemTags {
    public static final TagKey<Item> COALS = create("coals");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
