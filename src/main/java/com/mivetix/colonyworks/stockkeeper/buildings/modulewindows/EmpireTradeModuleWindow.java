/*
 * Shows this building's empire trade contracts in a scrolling list and lets the player add or
 * cancel them. Adding takes two steps: signContract opens a resource picker whose callback only
 * stores the chosen stack and quantity in fields. When this window opens again, onOpened takes and
 * clears that pick, then either sends an AddTradeContractMessage straight to the single sibling
 * colony or opens a WindowSelectColony to choose one. Cancelling sends a
 * CancelTradeContractMessage, removes the row from the module view at once and redraws the list.
 * Contract rows and siblings are read from the module view each time they are needed.
 */
package com.mivetix.colonyworks.stockkeeper.buildings.modulewindows;

import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.buildings.moduleviews.EmpireTradeModuleView;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.stockkeeper.network.messages.AddTradeContractMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.CancelTradeContractMessage;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.PaneBuilders;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.ButtonImage;
import com.ldtteam.blockui.controls.ItemIcon;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.structurize.client.gui.WindowSelectRes;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * List of active empire trade contracts. The "Add Trade" button opens a
 * resource picker; once a stack is chosen, an {@code AddTradeContractMessage}
 * is sent for the only sibling colony, or a {@link WindowSelectColony} opens
 * to choose one.
 */
public class EmpireTradeModuleWindow extends AbstractModuleWindow<EmpireTradeModuleView>
{
    /**
     * Layout loaded by the superclass constructor; it must define panes with the IDs declared
     * below for the lookups to find them.
     */
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("supplylines", "gui/layouthuts/layoutempiretrade.xml");

    private static final String LABEL_NO_SIBLINGS   = "com.supplylines.gui.stockkeeper.empire_trade.nosiblings";

    private static final String LIST_CONTRACTS      = "contracts";
    private static final String LABEL_PARTNER       = "partner";
    private static final String LABEL_STATUS        = "status";
    private static final String ICON_ITEM           = "itemicon";
    private static final String BUTTON_ADD          = "add";
    private static final String BUTTON_CANCEL       = "cancel";

    /**
     * Status text colours: the first for fully staged contracts, the second for partly staged
     * ones, and the third for suspended contracts or ones with nothing staged.
     */
    private static final int COLOR_STAGED  = 0x00AA00;
    private static final int COLOR_PARTIAL = 0xFFAA00;
    private static final int COLOR_EMPTY   = 0xAA0000;

    private final ScrollingList contractList;

    /** Last item picked from the resource window — handed off to the sibling selection on the next open. */
    private ItemStack pendingStack = null;
    /**
     * Paired with pendingStack; it is zero whenever no pick is waiting.
     */
    private int pendingQuantity = 0;

    public EmpireTradeModuleWindow(final EmpireTradeModuleView moduleView)
    {
        super(moduleView, RESOURCE);

        contractList = findPaneOfTypeByID(LIST_CONTRACTS, ScrollingList.class);

        // The casts pick the registerButton overload: add needs no argument, while cancel needs
        // the clicked button to work out which row it belongs to.
        registerButton(BUTTON_ADD, (Runnable) this::signContract);
        registerButton(BUTTON_CANCEL, (Consumer<Button>) this::cancelContract);

        // With no siblings there is no partner to trade with, so the add button is relabelled and
        // disabled; signContract repeats this check.
        if (moduleView.getSiblings().isEmpty())
        {
            final ButtonImage addButton = findPaneOfTypeByID(BUTTON_ADD, ButtonImage.class);
            if (addButton != null)
            {
                addButton.setText(Component.translatable(LABEL_NO_SIBLINGS));
                addButton.disable();
            }
        }
    }

    @Override
    public void onOpened()
    {
        super.onOpened();
        updateContractList();

        // If we just came back from the resource picker, route to the sibling picker.
        if (pendingStack != null)
        {
            // The pick is copied to locals and the fields are cleared before dispatch, so a later
            // onOpened finds nothing pending and the pick is handled at most once. The lambda
            // below also needs these effectively final locals.
            final ItemStack stack = pendingStack;
            final int qty = pendingQuantity;
            pendingStack = null;
            pendingQuantity = 0;

            // One sibling gets the contract directly and several open a chooser; with no siblings
            // the pick is dropped without sending anything.
            if (moduleView.getSiblings().size() == 1)
            {
                send(stack, qty, moduleView.getSiblings().get(0));
            }
            else if (!moduleView.getSiblings().isEmpty())
            {
                new WindowSelectColony(this,
                    moduleView.getSiblings(),
                    sibling -> send(stack, qty, sibling)).open();
            }
        }
    }

    private void updateContractList()
    {
        if (contractList == null)
        {
            return;
        }

        contractList.enable();
        contractList.show();
        // The provider reads moduleView.getContracts() on every call, so a redraw always shows the
        // view's current contracts, including local removals.
        contractList.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount() { return moduleView.getContracts().size(); }

            @Override
            public void updateElement(final int index, final Pane rowPane)
            {
                final EmpireTradeModuleView.ContractRow row = moduleView.getContracts().get(index);
                final TradeContractEntry entry = row.entry();
                // The stack is copied so that setting the count for display never changes the
                // entry's own stack. For example, a stack of 1 with quantity 64 shows an icon of
                // 64.
                final ItemStack display = entry.stack().copy();
                display.setCount(entry.quantity());

                final Text partnerLabel = rowPane.findPaneOfTypeByID(LABEL_PARTNER, Text.class);
                if (partnerLabel != null)
                {
                    // A REQUESTER entry uses the "from" key and every other role uses "to"; the
                    // counterparty's name fills the translation argument.
                    final String key = entry.role() == TradeContractEntry.Role.REQUESTER
                        ? "com.supplylines.gui.stockkeeper.empire_trade.from"
                        : "com.supplylines.gui.stockkeeper.empire_trade.to";
                    partnerLabel.setText(Component.translatable(key, row.counterpartyName()));
                }

                final Text statusLabel = rowPane.findPaneOfTypeByID(LABEL_STATUS, Text.class);
                if (statusLabel != null)
                {
                    // A suspended contract shows only the suspended label and description, without
                    // its staged progress.
                    if (entry.suspended())
                    {
                        statusLabel.setText(Component.translatable("com.supplylines.gui.stockkeeper.empire_trade.suspended"));
                        statusLabel.setColors(COLOR_EMPTY);
                        PaneBuilders.tooltipBuilder().hoverPane(statusLabel).build().setText(
                            Component.translatable("com.supplylines.gui.stockkeeper.empire_trade.suspended.desc"));
                    }
                    else
                    {
                        // Progress is shown as staged over requested. With quantity 10, staged 12
                        // or 10 gives "12/10" or "10/10" in the staged colour, staged 3 gives
                        // "3/10" in the partial colour, and staged 0 gives the empty colour.
                        statusLabel.setText(Component.literal(row.staged() + "/" + entry.quantity()));
                        if (row.staged() >= entry.quantity())
                        {
                            statusLabel.setColors(COLOR_STAGED);
                        }
                        else if (row.staged() > 0)
                        {
                            statusLabel.setColors(COLOR_PARTIAL);
                        }
                        else
                        {
                            statusLabel.setColors(COLOR_EMPTY);
                        }
                        PaneBuilders.tooltipBuilder().hoverPane(statusLabel).build().setText(
                            Component.translatable("com.supplylines.gui.stockkeeper.empire_trade.status.desc"));
                    }
                }

                final ItemIcon itemIcon = rowPane.findPaneOfTypeByID(ICON_ITEM, ItemIcon.class);
                if (itemIcon != null)
                {
                    itemIcon.setItem(display);
                    // The tooltip combines the item name, the requested quantity and the stamped
                    // depot position as a short coordinate string.
                    PaneBuilders.tooltipBuilder().hoverPane(itemIcon).build().setText(
                        Component.translatable("com.supplylines.gui.stockkeeper.empire_trade.item.desc",
                            entry.stack().getHoverName(), entry.quantity(),
                            entry.stampedDepotPos().toShortString()));
                }
            }
        });
    }

    /**
     * Opens a {@link WindowSelectRes} with a quantity box. The picked (stack, qty) gets
     * cached in {@link #pendingStack}/{@link #pendingQuantity} and is handled when this
     * window is opened again, in {@link #onOpened()}.
     */
    private void signContract()
    {
        // Guards against opening the picker when no partner colony exists, for example if the
        // disabled button is triggered anyway.
        if (moduleView.getSiblings().isEmpty())
        {
            return;
        }

        // The callback only stores the pick; the contract is sent in onOpened once this window is
        // shown again.
        new WindowSelectRes(window,
            Component.empty(),
            null,
            IColonyManager.getInstance().getCompatibilityManager().getListOfAllItems(),
            (stack, qty) -> { pendingStack = stack; pendingQuantity = qty; },
            true,
            Component.translatable("com.supplylines.gui.stockkeeper.empire_trade.selectquantity")).open();
    }

    private void send(final ItemStack stack, final int quantity, final EmpireTradeModuleView.SiblingColony source)
    {
        // Identifies the building through buildingView and the partner colony through the
        // sibling's ref; the server is left to create the contract.
        ModNetwork.sendToServer(new AddTradeContractMessage(buildingView, stack, quantity, source.ref()));
    }

    private void cancelContract(final Button button)
    {
        // The row index comes from the pane that holds the clicked button; a negative or stale
        // index beyond the current contracts is ignored.
        final int index = contractList.getListElementIndexByPane(button);
        if (index < 0 || index >= moduleView.getContracts().size())
        {
            return;
        }
        final EmpireTradeModuleView.ContractRow row = moduleView.getContracts().get(index);
        ModNetwork.sendToServer(new CancelTradeContractMessage(buildingView, row.entry().id()));

        // Optimistic local update so the list visibly shrinks without a server round-trip.
        moduleView.removeContract(row.entry().id());
        updateContractList();
    }
}
