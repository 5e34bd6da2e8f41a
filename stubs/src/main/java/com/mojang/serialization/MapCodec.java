// Stand-in for DataFixerUpper (com.mojang.serialization.MapCodec): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.serialization;

/** A codec reading and writing one named field of a map (held only in the stand-in host). */
public class MapCodec<A> {
    private final Codec<A> elementCodec;
    private final String name;

    public MapCodec(Codec<A> elementCodec, String name) {
        this.elementCodec = elementCodec;
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** This field codec as a codec of a map holding just this field. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public String toString() {
                return "Codec[field " + self.name + ": " + self.elementCodec + "]";
            }
        };
    }
}
