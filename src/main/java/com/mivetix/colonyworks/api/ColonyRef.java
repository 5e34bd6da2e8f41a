package com.mivetix.colonyworks.api;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Dimension-aware colony identity. Colony {@code id}s are unique *per dimension*, not globally —
 * a bare {@code int} is ambiguous in multi-dim worlds. Always pair them.
 *
 * @param id  colony id (per-dim unique)
 * @param dim owning dimension
 */
public record ColonyRef(int id, ResourceKey<Level> dim) {

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        // The dimension is stored as its id string, for example "minecraft:overworld", so reading
        // it back needs no registry access.
        tag.putString("dim", dim.location().toString());
        return tag;
    }

    public static ColonyRef fromNbt(CompoundTag tag) {
        // ResourceLocation.parse throws on a malformed dimension string. A missing "id" reads back
        // as 0.
        final ResourceLocation loc = ResourceLocation.parse(tag.getString("dim"));
        return new ColonyRef(tag.getInt("id"), ResourceKey.create(Registries.DIMENSION, loc));
    }

    /** True when this ref points at (matches) the given colony coordinates. */
    public boolean matches(int colonyId, ResourceKey<Level> dimension) {
        // Both id and dimension must match. Objects.equals also accepts a null dim on either side.
        return this.id == colonyId && Objects.equals(this.dim, dimension);
    }
}
