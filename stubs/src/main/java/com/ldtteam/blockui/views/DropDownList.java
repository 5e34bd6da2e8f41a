// Stand-in for BlockUI (com.ldtteam.blockui.views.DropDownList): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

/**
 * A choice among labelled entries. Its entry list is a {@link ScrollingList} built from the row template
 * of {@code <dropdown>} (a row's {@code button} pane shows the entry label); choosing an entry is
 * {@link #setSelectedIndex(int)}.
 */
public class DropDownList extends View {
    private final ScrollingList list = new ScrollingList();
    @Nullable
    private DataProvider dataProvider;
    private int selectedIndex = -1;
    @Nullable
    private Consumer<DropDownList> handler;

    public DropDownList() {
        addChild(list);
    }

    public void setRowTemplate(@Nullable final Element rowTemplate) {
        list.setRowTemplate(rowTemplate);
    }

    public void setDataProvider(@Nullable final DataProvider provider) {
        this.dataProvider = provider;
        refreshElementPanes();
    }

    public void refreshElementPanes() {
        if (dataProvider == null) {
            list.setDataProvider(null);
            return;
        }
        final DataProvider provider = dataProvider;
        list.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() {
                return provider.getElementCount();
            }

            @Override
            public void updateElement(final int index, final Pane rowPane) {
                final Pane button = rowPane.findPaneByID("button");
                if (button instanceof Button b) {
                    b.setText(provider.getLabel(index));
                }
            }
        });
    }

    public void setHandler(@Nullable final Consumer<DropDownList> handler) {
        this.handler = handler;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects an entry (ignored when out of range) and notifies the handler. */
    public void setSelectedIndex(final int index) {
        if (dataProvider == null || index < 0 || index >= dataProvider.getElementCount()) {
            return;
        }
        selectedIndex = index;
        if (handler != null) {
            handler.accept(this);
        }
    }

    /** The label of the selected entry, or an empty text when nothing is selected. */
    public Component getSelectedLabel() {
        return dataProvider == null || selectedIndex < 0 ? Component.empty() : dataProvider.getLabel(selectedIndex);
    }

    public int getElementCount() {
        return dataProvider == null ? 0 : dataProvider.getElementCount();
    }

    public interface DataProvider {
        int getElementCount();

        default MutableComponent getLabel(final int index) {
            return Component.literal(Integer.toString(index));
        }
    }
}
