package com.mivetix.colonyworks.api;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Structured identity for an empire — the umbrella a group of one or more colonies belongs to.
 *
 * <ul>
 *   <li>{@link Type#PLAYER} — an empire identified by the colony <em>owner</em> UUID.</li>
 *   <li>{@link Type#COMPANY} — a company empire.</li>
 * </ul>
 *
 * <p>The id {@link UUID} is the persistence key; the type tells readers how to interpret it.
 * The codec is plain NBT ({@link #toNbt()} / {@link #fromNbt(CompoundTag)}) with no registries
 * involved. Map keys rely on the record's value {@code equals}/{@code hashCode}. The type is
 * serialized by {@link Enum#name()}.
 */
public record EmpireId(@NotNull UUID id, @NotNull Type type) {

    /** What flavour of empire this id denotes. */
    public enum Type {
        /** Player-owner grouping — an empire is a set of its owner's colonies. */
        PLAYER,
        /** Company empire. */
        COMPANY
    }

    /**
     * These key names are part of the saved format, so changing them makes existing saved ids
     * unreadable.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_TYPE = "type";

    /** Serialize to a tag (no registries needed). */
    public CompoundTag toNbt() {
        final CompoundTag tag = new CompoundTag();
        // putUUID writes an int array, which is the form hasUUID checks for when reading back.
        tag.putUUID(TAG_ID, id);
        // The type is stored by constant name, so renaming a Type constant makes previously saved
        // ids read back as null.
        tag.putString(TAG_TYPE, type.name());
        return tag;
    }

    /**
     * Deserialize. Returns {@code null} (rather than throwing) when the tag is missing, the id is
     * absent, the type is absent, or the type string is not a known {@link Type}.
     */
    @Nullable
    public static EmpireId fromNbt(@Nullable CompoundTag tag) {
        // The type string is checked only for presence here; an unknown value is handled by the
        // catch below.
        if (tag == null || !tag.hasUUID(TAG_ID) || !tag.contains(TAG_TYPE)) return null;
        try {
            // Enum.valueOf needs the exact, case-sensitive name and throws
            // IllegalArgumentException otherwise.
            return new EmpireId(tag.getUUID(TAG_ID), Type.valueOf(tag.getString(TAG_TYPE)));
        } catch (final IllegalArgumentException unknownType) {
            return null;
        }
    }
}
