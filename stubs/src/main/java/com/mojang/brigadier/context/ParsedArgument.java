// Stand-in for Brigadier (com.mojang.brigadier.context.ParsedArgument): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.brigadier.context;

/** A parsed argument value with its position in the input. */
public class ParsedArgument<S, T> {
    private final int start;
    private final int end;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.start = start;
        this.end = end;
        this.result = result;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public T getResult() {
        return result;
    }
}
