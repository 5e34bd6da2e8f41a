// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.DoubleTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

/** An immutable double tag. */
public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
