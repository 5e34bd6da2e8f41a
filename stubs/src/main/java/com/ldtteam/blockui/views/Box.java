// Stand-in for BlockUI (com.ldtteam.blockui.views.Box): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui.views;

/** A plain container view. */
public class Box extends View {
    public Box() {
    }
}
