// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.ItemLike): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items and blocks). */
public interface ItemLike {
    Item asItem();
}
