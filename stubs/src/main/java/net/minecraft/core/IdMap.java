// Stand-in for Minecraft 1.21.1 (net.minecraft.core.IdMap): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import org.jetbrains.annotations.Nullable;

/** Values with dense integer ids. */
public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    /** The id of a value, or -1 when it has none. */
    int getId(T value);

    @Nullable
    T byId(int id);

    int size();
}
