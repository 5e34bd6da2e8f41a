// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.CustomData): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** Free-form NBT carried by an item stack; holds its own copy of the tag. */
public record CustomData(CompoundTag tag) {

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** A copy of the tag. */
    public CompoundTag copyTag() {
        return tag.copy();
    }
}
