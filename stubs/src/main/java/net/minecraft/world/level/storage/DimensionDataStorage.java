// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.DimensionDataStorage): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The saved data of one level, by name. "Disk" is a map of saved tags kept in memory:
 * {@link #save()} writes the dirty entries there, and {@link #computeIfAbsent} reads an entry from
 * there before it creates a new one.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        CompoundTag tag = saved.get(name);
        T data = tag != null ? factory.deserializer().apply(tag.copy(), registries) : factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        CompoundTag tag = saved.get(name);
        if (tag == null) return null;
        T data = factory.deserializer().apply(tag.copy(), registries);
        cache.put(name, data);
        return data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to the saved tags and clears its dirty flag. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                saved.put(e.getKey(), e.getValue().save(new CompoundTag(), registries));
                e.getValue().setDirty(false);
            }
        }
    }

    /** Stand-in only: drops the loaded instances, so the next access reads the saved tags again. */
    public void clearCache() {
        cache.clear();
    }

    /** Stand-in only: the saved tags by name (read-only). */
    public Map<String, CompoundTag> getSavedTags() {
        return Collections.unmodifiableMap(saved);
    }
}
