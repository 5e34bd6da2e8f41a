/*
 * A picker window that lists sibling colonies by name, one row each, and hands the clicked colony
 * to a consumer supplied by the caller. The constructor wires both buttons and a list data
 * provider that reads the sibling list on demand. Picking a row closes this window, passes the
 * chosen colony to the consumer, then reopens the parent window. Cancel closes this window and
 * reopens the parent without calling the consumer.
 */
package com.mivetix.colonyworks.stockkeeper.buildings.modulewindows;

import com.mivetix.colonyworks.stockkeeper.buildings.moduleviews.EmpireTradeModuleView;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Small picker listing sibling colonies. On click the chosen colony is handed
 * to the consumer and the parent window is reopened.
 */
public class WindowSelectColony extends AbstractWindowSkeleton {

    /**
     * BlockUI layout this window loads; it must contain the pane IDs named below.
     */
    private static final ResourceLocation RESOURCE = ResourceLocation.fromNamespaceAndPath(
        "supplylines", "gui/layouthuts/layoutselectcolony.xml");

    private static final String LIST_COLONIES = "colonies";
    /**
     * The same ID names the button inside each list row, so every row button routes to the select
     * handler.
     */
    private static final String BUTTON_SELECT = "select";
    private static final String BUTTON_CANCEL = "cancel";

    private final BOWindow parent;
    private final List<EmpireTradeModuleView.SiblingColony> siblings;
    private final Consumer<EmpireTradeModuleView.SiblingColony> onSelect;

    public WindowSelectColony(BOWindow parent,
                              List<EmpireTradeModuleView.SiblingColony> siblings,
                              Consumer<EmpireTradeModuleView.SiblingColony> onSelect) {
        super(RESOURCE);
        this.parent = parent;
        this.siblings = siblings;
        this.onSelect = onSelect;
        registerButton(BUTTON_SELECT, this::selectClicked);
        registerButton(BUTTON_CANCEL, this::cancelClicked);

        // The provider reads the sibling list live, so the row count always equals the list's
        // current size.
        final ScrollingList colonyList = findPaneOfTypeByID(LIST_COLONIES, ScrollingList.class);
        colonyList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() {
                return siblings.size();
            }

            @Override
            public void updateElement(int index, Pane rowPane) {
                final Button btn = rowPane.findPaneOfTypeByID(BUTTON_SELECT, Button.class);
                btn.setText(Component.literal(siblings.get(index).name()));
            }
        });
    }

    private void selectClicked(Button button) {
        final ScrollingList colonyList = findPaneOfTypeByID(LIST_COLONIES, ScrollingList.class);
        // The clicked button is mapped back to its row index; the index is checked against the
        // list before it is used.
        final int row = colonyList.getListElementIndexByPane(button);
        if (row < 0 || row >= siblings.size()) {
            return;
        }
        final EmpireTradeModuleView.SiblingColony chosen = siblings.get(row);
        // The consumer runs after this window closes and before the parent reopens, so any state
        // it changes is in place when the parent is shown.
        close();
        onSelect.accept(chosen);
        parent.open();
    }

    /**
     * Cancel returns to the parent without invoking the consumer.
     */
    private void cancelClicked() {
        close();
        parent.open();
    }
}
