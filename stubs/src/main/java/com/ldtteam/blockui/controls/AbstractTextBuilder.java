// Stand-in for BlockUI (com.ldtteam.blockui.controls.AbstractTextBuilder): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;
import org.jetbrains.annotations.Nullable;

/** Builders of text elements. */
public abstract class AbstractTextBuilder {
    private AbstractTextBuilder() {
    }

    /** Builds a {@link Tooltip} and attaches it as the hover pane of {@link #hoverPane(Pane)}. */
    public static class TooltipBuilder {
        @Nullable
        private Pane hoverPane;

        public TooltipBuilder() {
        }

        public TooltipBuilder hoverPane(final Pane pane) {
            this.hoverPane = pane;
            return this;
        }

        public Tooltip build() {
            final Tooltip tooltip = new Tooltip();
            if (hoverPane != null) {
                hoverPane.setHoverPane(tooltip);
            }
            return tooltip;
        }
    }
}
