// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.ComponentContents): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat;

/** The own content of a component (without its siblings). */
public interface ComponentContents {
}
