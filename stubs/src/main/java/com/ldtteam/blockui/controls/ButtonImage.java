// Stand-in for BlockUI (com.ldtteam.blockui.controls.ButtonImage): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui.controls;

/** The button a layout's {@code <button>} builds. */
public class ButtonImage extends Button {
    public ButtonImage() {
    }
}
