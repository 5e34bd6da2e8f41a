// Stand-in for BlockUI (com.ldtteam.blockui.views.View): plain replacement for the stand-in host (no rendering).
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.Pane;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/** A pane that holds child panes; id lookups search the children depth-first, in order. */
public class View extends Pane {
    protected final List<Pane> children = new ArrayList<>();

    public View() {
    }

    public List<Pane> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(final Pane child) {
        children.add(child);
        child.putInside(this);
    }

    public void removeChild(final Pane child) {
        if (children.remove(child)) {
            child.putInside(null);
        }
    }

    public void removeAllChildren() {
        for (final Pane child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    @Override
    protected void setWindow(@Nullable final BOWindow newWindow) {
        super.setWindow(newWindow);
        for (final Pane child : children) {
            child.putInside(this);
        }
    }

    @Nullable
    @Override
    public Pane findPaneByID(final String paneId) {
        if (id.equals(paneId)) {
            return this;
        }
        for (final Pane child : children) {
            final Pane found = child.findPaneByID(paneId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
