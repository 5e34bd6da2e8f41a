// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.LongArrayTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** A long array tag. */
public class LongArrayTag implements Tag {
    /**
     * Minecraft's version is a CollectionTag with add, set and remove; this stub offers only the
     * array and size.
     */
    private long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof LongArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return sb.append(']').toString();
    }
}
