// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.IntTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

/** An immutable int tag. */
public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "";
    }
}
