// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamEncoder): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.codec;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
