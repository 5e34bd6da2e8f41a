// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.Tag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

/** A node of a named binary tree; the type ids match the real save format. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Accepted by {@code CompoundTag.contains(key, type)}: any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy. */
    Tag copy();

    /** The value as text (strings unquoted, other tags in their textual form). */
    String getAsString();
}
