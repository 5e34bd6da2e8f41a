// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * A two-way conversion of values of type A. The stand-in host never serialises through codecs: a codec here
 * only holds the shape it was built from (conversion functions and field names).
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public String toString() {
            return "Codec[string]";
        }
    };

    /** This codec as the value of a named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(this, name);
    }

    /** A codec of S that converts to and from this codec's type. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public String toString() {
                return base + "[xmapped]";
            }
        };
    }
}
