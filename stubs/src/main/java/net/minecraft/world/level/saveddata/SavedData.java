// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.saveddata.SavedData): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data saved with a level under a name (see {@code DimensionDataStorage}); saved only when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public SavedData() {
    }

    /** Writes the data into {@code tag} and returns it. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make a new instance, and how to read one from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
