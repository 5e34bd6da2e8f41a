// Stand-in for BlockUI (com.ldtteam.blockui.controls.Tooltip): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui.controls;

/** A text shown while another pane is hovered; that pane holds it as its hover pane. */
public class Tooltip extends AbstractTextElement {
    public Tooltip() {
    }
}
