// Stand-in for BlockUI (com.ldtteam.blockui.Pane): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui;

import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.View;
import org.jetbrains.annotations.Nullable;

/** One element of a window: an id, a place in the tree, visibility and enabled state, and an optional hover pane. */
public class Pane {
    protected String id = "";
    @Nullable
    protected View parent;
    /** The window this pane belongs to (a window is its own window). */
    @Nullable
    protected BOWindow window;
    protected boolean visible = true;
    protected boolean enabled = true;
    @Nullable
    protected Pane hoverPane;

    public Pane() {
    }

    public String getID() {
        return id;
    }

    public void setID(final String id) {
        this.id = id == null ? "" : id;
    }

    @Nullable
    public View getParent() {
        return parent;
    }

    @Nullable
    public BOWindow getWindow() {
        return window;
    }

    /** Called by a view when this pane is added to it. */
    public void putInside(@Nullable final View newParent) {
        this.parent = newParent;
        setWindow(newParent == null ? null : newParent.getWindow());
    }

    protected void setWindow(@Nullable final BOWindow newWindow) {
        this.window = newWindow;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    @Nullable
    public Pane getHoverPane() {
        return hoverPane;
    }

    public void setHoverPane(@Nullable final Pane hoverPane) {
        this.hoverPane = hoverPane;
    }

    /** This pane if its id matches, otherwise null; views also search their children. */
    @Nullable
    public Pane findPaneByID(final String paneId) {
        return id.equals(paneId) ? this : null;
    }

    /**
     * The pane with that id, or null if there is none.
     *
     * @throws IllegalArgumentException if a pane has that id but is not of the requested type
     */
    @Nullable
    public <T extends Pane> T findPaneOfTypeByID(final String paneId, final Class<T> type) {
        final Pane pane = findPaneByID(paneId);
        if (pane == null) {
            return null;
        }
        if (!type.isInstance(pane)) {
            throw new IllegalArgumentException("No pane with id " + paneId + " and type " + type.getName()
                    + " was found (it is a " + pane.getClass().getName() + ")");
        }
        return type.cast(pane);
    }
}
