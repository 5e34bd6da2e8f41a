// Stand-in for BlockUI (com.ldtteam.blockui.controls.Button): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.controls;

/** A clickable text element; a click runs the handler its window registered for the button's id. */
public class Button extends AbstractTextElement {
    public Button() {
    }

    /** Clicks the button as a player would: only when it is visible, enabled and inside a window. */
    public boolean click() {
        if (!isVisible() || !isEnabled() || window == null) {
            return false;
        }
        window.onButtonClicked(this);
        return true;
    }
}
