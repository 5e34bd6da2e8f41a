// Stand-in for Structurize (com.ldtteam.structurize.storage.StructurePacks): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.structurize.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.Nullable;

/** The loaded structure packs, by name. Whoever loads packs puts them into {@link #packMetas}. */
public final class StructurePacks {
    public static final Map<String, StructurePackMeta> packMetas = new ConcurrentHashMap<>();

    private StructurePacks() {
    }

    @Nullable
    public static StructurePackMeta getStructurePack(final String packName) {
        return packName == null ? null : packMetas.get(packName);
    }

    public static void addPack(final StructurePackMeta pack) {
        packMetas.put(pack.getName(), pack);
    }
}
