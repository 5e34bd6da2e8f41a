// Stand-in for BlockUI (com.ldtteam.blockui.controls.AbstractTextElement): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/** A pane that shows a text in a colour. */
public abstract class AbstractTextElement extends Pane {
    @Nullable
    protected Component text;
    protected int textColor;

    protected AbstractTextElement() {
    }

    @Nullable
    public Component getText() {
        return text;
    }

    public void setText(@Nullable final Component text) {
        this.text = text;
    }

    /** The text as a plain string ("" when there is none). */
    public String getTextAsString() {
        return text == null ? "" : text.getString();
    }

    public void setColors(final int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
