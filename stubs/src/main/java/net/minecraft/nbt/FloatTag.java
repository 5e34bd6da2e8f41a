// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.FloatTag): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.nbt;

/** An immutable float tag. */
public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
