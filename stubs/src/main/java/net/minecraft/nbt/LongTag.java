// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.LongTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

/** An immutable long tag. */
public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
