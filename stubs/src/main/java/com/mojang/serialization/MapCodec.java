// Stand-in for DataFixerUpper (com.mojang.serialization.MapCodec): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A codec reading one named field of a map (the stand-in host only decodes, from Gson JSON). */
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

    /** The field's value read from {@code map}; throws IllegalArgumentException if it is missing or doesn't fit. */
    public A decode(JsonObject map) {
        if (!map.has(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
        return elementCodec.decode(map.get(name));
    }

    /** This field codec as a codec of a map holding just this field. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                return self.decode(json.getAsJsonObject());
            }

            @Override
            public String toString() {
                return "Codec[field " + self.name + ": " + self.elementCodec + "]";
            }
        };
    }
}
