// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.FormattedText): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat;

/** Text that can be flattened to a plain string. */
public interface FormattedText {
    String getString();
}
