// Stand-in for BlockUI (com.ldtteam.blockui.controls.Text): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui.controls;

/** A text label ({@code <text>} in a layout). */
public class Text extends AbstractTextElement {
    public Text() {
    }
}
