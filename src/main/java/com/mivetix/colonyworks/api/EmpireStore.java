package com.mivetix.colonyworks.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Per-empire settings store, detached from MineColonies' colony data.
 *
 * <p>It is keyed by the structured {@link EmpireId}, not the raw owner UUID, so both
 * {@link EmpireId.Type#PLAYER} and {@link EmpireId.Type#COMPANY} empires can be stored. The
 * per-empire payload lives in an {@link EmpireRecord}.
 *
 * <p><b>Persistence:</b> plain NBT codec, no live registries, stored in the overworld's data
 * storage under {@link #NAME}.
 */
public final class EmpireStore extends SavedData {

    // ── NBT layout constants ────────────────────────────────────────
    /** Saved-data file name. */
    static final String NAME = "colonyworks_empires";

    private static final int VERSION = 1;
    private static final String TAG_VERSION = "Version";
    private static final String TAG_EMPIRES = "Empires";
    private static final String TAG_KEY = "Key";
    private static final String TAG_RECORD = "Record";

    /**
     * Per-empire settings payload, backed by a {@link CompoundTag}. Persisted as a nested tag
     * inside the store's {@code Empires} list.
     */
    public static final class EmpireRecord {
        private final CompoundTag data;

        EmpireRecord(CompoundTag data) {
            this.data = data;
        }

        EmpireRecord() {
            this(new CompoundTag());
        }

        CompoundTag toNbt() {
            // The copy keeps the written tag separate from the live record data.
            return data.copy();
        }
    }

    /**
     * Insertion order is kept, so the saved Empires list follows creation or load order.
     */
    private final Map<EmpireId, EmpireRecord> empires = new LinkedHashMap<>();

    // ── Construction / persistence plumbing ─────────────────────────

    /** Factory for the saved data; the load function ignores the {@link HolderLookup.Provider}. */
    public static final SavedData.Factory<EmpireStore> FACTORY = new SavedData.Factory<>(
            EmpireStore::new,
            (tag, provider) -> readNbt(tag));

    /**
     * @return the server's persistent empire store, creating an empty one on first access. Backed by
     *         the overworld data storage under {@link #NAME}.
     */
    @NotNull
    static EmpireStore get(@NotNull MinecraftServer server) {
        // The store always lives in overworld storage, giving one store per server whatever
        // dimension the caller is in. It is loaded from disk on first access or created empty.
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, NAME);
    }

    // ── Per-empire record access ────────────────────────────────────

    /** The full per-empire record, created (and marked dirty) on first access. */
    @NotNull
    public EmpireRecord getOrCreate(@NotNull EmpireId empire) {
        // Dirty is marked only when a new record is inserted; returning an existing record does
        // not mark it.
        return empires.computeIfAbsent(empire, k -> {
            setDirty();
            return new EmpireRecord();
        });
    }

    /** Number of empires with a stored record. */
    public int size() {
        return empires.size();
    }

    // ── SavedData save hook ─────────────────────────────────────────

    /** Serialise all per-empire records. */
    @NotNull
    @Override
    public CompoundTag save(@NotNull CompoundTag tag, @NotNull HolderLookup.Provider provider) {
        return writeNbt(tag, empires);
    }

    // ── NBT codec ───────────────────────────────────────────────────

    /** Writes the {@code Empires} list into {@code tag} and returns it. */
    static CompoundTag writeNbt(CompoundTag tag, Map<EmpireId, EmpireRecord> empires) {
        tag.putInt(TAG_VERSION, VERSION);
        final ListTag list = new ListTag();
        for (final Map.Entry<EmpireId, EmpireRecord> e : empires.entrySet()) {
            final CompoundTag row = new CompoundTag();
            // Each row has the form {Key: EmpireId tag, Record: payload tag}.
            row.put(TAG_KEY, e.getKey().toNbt());
            row.put(TAG_RECORD, e.getValue().toNbt());
            list.add(row);
        }
        tag.put(TAG_EMPIRES, list);
        return tag;
    }

    /**
     * Reads an empire store from {@code tag}. Symmetric to {@link #writeNbt}; rows whose key cannot
     * be read are skipped.
     */
    static EmpireStore readNbt(CompoundTag tag) {
        // A freshly loaded store starts clean, so nothing is written until something marks it
        // dirty.
        final EmpireStore store = new EmpireStore();
        // A missing Empires entry, or one of another list type, reads as an empty list, giving an
        // empty store.
        final ListTag list = tag.getList(TAG_EMPIRES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag row = list.getCompound(i);
            final EmpireId key = EmpireId.fromNbt(row.getCompound(TAG_KEY));
            // A skipped row is never put into the map, so the next save drops it.
            if (key == null) {
                continue;
            }
            // The payload is copied so the record does not share the loaded tag. When two rows
            // have the same key, the later row wins.
            store.empires.put(key, new EmpireRecord(row.getCompound(TAG_RECORD).copy()));
        }
        return store;
    }
}
