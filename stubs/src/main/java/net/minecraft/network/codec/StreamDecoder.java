// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamDecoder): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
