// Stand-in for BlockUI (com.ldtteam.blockui.views.BOWindow): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.Loader;
import com.ldtteam.blockui.controls.Button;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A window: the root view of a layout read from {@code assets/<namespace>/<path>} on the classpath.
 * Nothing is drawn. {@link #open()} and {@link #close()} keep a stack of open windows; button handlers
 * are registered by id and run when a {@link Button} of that id is clicked ({@link Button#click()} or
 * {@link #click(String)}).
 */
public class BOWindow extends View {
    private static final Deque<BOWindow> OPEN = new ArrayDeque<>();

    private final Map<String, Consumer<Button>> buttonHandlers = new HashMap<>();
    @Nullable
    private final ResourceLocation layout;

    /** An empty window with no layout. */
    public BOWindow() {
        this.layout = null;
        this.window = this;
    }

    /**
     * A window built from the layout XML at {@code assets/<namespace>/<path>}.
     *
     * @throws RuntimeException if the layout is not on the classpath
     */
    public BOWindow(final ResourceLocation layout) {
        this.layout = layout;
        this.window = this;
        Loader.createFromXMLFile(layout, this);
    }

    @Nullable
    public ResourceLocation getLayout() {
        return layout;
    }

    @Override
    protected void setWindow(@Nullable final BOWindow newWindow) {
        super.setWindow(this);
    }

    public void open() {
        synchronized (OPEN) {
            OPEN.remove(this);
            OPEN.push(this);
        }
        onOpened();
    }

    public void close() {
        boolean wasOpen;
        synchronized (OPEN) {
            wasOpen = OPEN.remove(this);
        }
        if (wasOpen) {
            onClosed();
        }
    }

    public boolean isOpen() {
        synchronized (OPEN) {
            return OPEN.contains(this);
        }
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    /** The most recently opened window that is still open, or null. */
    @Nullable
    public static BOWindow getTopWindow() {
        synchronized (OPEN) {
            return OPEN.peek();
        }
    }

    public static List<BOWindow> getOpenWindows() {
        synchronized (OPEN) {
            return new ArrayList<>(OPEN);
        }
    }

    public void registerButton(final String buttonId, final Runnable action) {
        registerButton(buttonId, button -> action.run());
    }

    public void registerButton(final String buttonId, final Consumer<Button> action) {
        buttonHandlers.put(buttonId, action);
    }

    /** Runs the handler registered for the button's id, if any. */
    public void onButtonClicked(final Button button) {
        final Consumer<Button> handler = buttonHandlers.get(button.getID());
        if (handler != null) {
            handler.accept(button);
        }
    }

    /** Clicks the first button with that id (see {@link Button#click()}); false if there is none or it cannot be clicked. */
    public boolean click(final String buttonId) {
        final Button button = findPaneOfTypeByID(buttonId, Button.class);
        return button != null && button.click();
    }
}
