// Stand-in for BlockUI (com.ldtteam.blockui.views.ScrollingList): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.Loader;
import com.ldtteam.blockui.Pane;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

/**
 * A list whose rows are built from a row template (the first child element of {@code <list>} in the
 * layout). Rows are rebuilt, and the data provider asked to fill each one, whenever the provider is set
 * and on {@link #refreshElementPanes()}; the rows are this view's children, in index order.
 */
public class ScrollingList extends View {
    @Nullable
    private Element rowTemplate;
    @Nullable
    private DataProvider dataProvider;

    public ScrollingList() {
    }

    /** The layout element each row is built from (set by the layout loader). */
    public void setRowTemplate(@Nullable final Element rowTemplate) {
        this.rowTemplate = rowTemplate;
    }

    public void setDataProvider(@Nullable final DataProvider provider) {
        this.dataProvider = provider;
        refreshElementPanes();
    }

    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public void refreshElementPanes() {
        removeAllChildren();
        if (dataProvider == null) {
            return;
        }
        final int count = dataProvider.getElementCount();
        for (int i = 0; i < count; i++) {
            final Pane row = rowTemplate == null ? new Box() : Loader.createFromElement(rowTemplate);
            addChild(row);
            dataProvider.updateElement(i, row);
        }
    }

    public int getListElementCount() {
        return children.size();
    }

    /** The index of the row that contains {@code pane} (or is it), or -1 if it is not inside a row of this list. */
    public int getListElementIndexByPane(final Pane pane) {
        Pane current = pane;
        while (current != null && current.getParent() != this) {
            current = current.getParent();
        }
        return current == null ? -1 : children.indexOf(current);
    }

    public interface DataProvider {
        int getElementCount();

        void updateElement(int index, Pane rowPane);
    }
}
