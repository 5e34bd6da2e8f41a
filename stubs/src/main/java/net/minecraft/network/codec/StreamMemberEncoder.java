// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamMemberEncoder): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.codec;

/** An encoder written as an instance method of the value ({@code value.write(buffer)}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
