// Stand-in for Brigadier (com.mojang.brigadier.LiteralMessage): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.brigadier;

/** A message holding plain text. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
