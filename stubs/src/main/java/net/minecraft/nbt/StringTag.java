// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.StringTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

import java.util.Objects;

/** An immutable string tag. */
public class StringTag implements Tag {
    private final String data;

    StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof StringTag s && data.equals(s.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quote(data);
    }

    /**
     * Always uses double quotes; Minecraft picks single quotes when a double quote comes first, so
     * a"b becomes 'a"b'.
     */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
