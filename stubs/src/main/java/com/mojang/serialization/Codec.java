// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

/**
 * A two-way conversion of values of type A. The stand-in host only decodes, from Gson JSON (as data files are read);
 * it never encodes.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public String decode(JsonElement json) {
            return json.getAsString();
        }

        @Override
        public String toString() {
            return "Codec[string]";
        }
    };

    /** The value read from {@code json}; throws IllegalArgumentException if it doesn't fit. */
    A decode(JsonElement json);

    /** This codec as the value of a named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(this, name);
    }

    /** A codec of S that converts to and from this codec's type. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public S decode(JsonElement json) {
                return to.apply(base.decode(json));
            }

            @Override
            public String toString() {
                return base + "[xmapped]";
            }
        };
    }
}
