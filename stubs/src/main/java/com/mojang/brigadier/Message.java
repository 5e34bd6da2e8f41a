// Stand-in for Brigadier (com.mojang.brigadier.Message): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.brigadier;

/** Text of an error or feedback message. */
public interface Message {
    String getString();
}
