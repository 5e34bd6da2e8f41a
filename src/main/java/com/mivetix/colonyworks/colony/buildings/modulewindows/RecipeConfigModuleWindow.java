/*
 * Drives a client-side editor for a rig's recipes. Picks made through WindowSelectRes are stored
 * as single-count stacks in the view's pending inputs and output. Validate resolves them against
 * the client level's recipes and only reports the result. Teach repeats that check and, if it
 * passes, sends a TeachRecipeMessage with the items and clears the pending state. The taught list
 * reads the view's assigned recipe ids and outputs as two parallel lists, and Remove sends a
 * removal message for the clicked row. All feedback goes through one status label whose colour
 * marks success, refusal or a neutral hint.
 */
package com.mivetix.colonyworks.colony.buildings.modulewindows;

import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RecipeConfigModuleView;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.network.messages.TeachRecipeMessage;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.ItemIcon;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;
import com.ldtteam.structurize.client.gui.WindowSelectRes;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Recipe configuration panel for a rig.
 * <p>
 * Add item inputs, pick an output, then Validate (checks the combination resolves to a recipe)
 * or Teach (sends the recipe to the server). Assigned recipes are listed and can be removed.
 * Item selection uses structurize's {@link WindowSelectRes}.
 */
public class RecipeConfigModuleWindow extends AbstractModuleWindow<RecipeConfigModuleView>
{
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/layouthuts/layoutrecipeconfig.xml");

    private static final String LIST_INPUTS   = "inputs";
    private static final String ICON_INPUT    = "inputIcon";
    private static final String BUTTON_REMOVE_INPUT = "removeInput";
    private static final String BUTTON_ADD_INPUT = "addInput";
    private static final String ICON_OUTPUT   = "outputIcon";
    private static final String BUTTON_SET_OUTPUT = "setOutput";
    private static final String BUTTON_VALIDATE = "validate";
    private static final String BUTTON_TEACH  = "teach";
    private static final String BUTTON_REMOVE = "remove";
    private static final String LABEL_STATUS  = "status";
    private static final String LABEL_RECIPE  = "recipe";
    private static final String ICON_RECIPE   = "recipeIcon";
    private static final String LIST_RECIPES  = "recipes";

    /**
     * Text colours passed to setStatus. OK follows a successful validate or teach, BAD marks any
     * refusal, and NEUTRAL is used for the opening hint.
     */
    private static final int COLOR_OK      = 0x1A8F1A;
    private static final int COLOR_BAD     = 0xAA0000;
    private static final int COLOR_NEUTRAL = 0x555555;

    /**
     * Each button ID is bound to its handler here. The remove and remove-input IDs sit in list
     * rows, and their handlers work out the row from the clicked button.
     */
    public RecipeConfigModuleWindow(final RecipeConfigModuleView moduleView)
    {
        super(moduleView, RESOURCE);
        registerButton(BUTTON_ADD_INPUT, this::onAddInput);
        registerButton(BUTTON_REMOVE_INPUT, this::onRemoveInput);
        registerButton(BUTTON_SET_OUTPUT, this::onChooseOutput);
        registerButton(BUTTON_VALIDATE, this::onValidate);
        registerButton(BUTTON_TEACH, this::onTeach);
        registerButton(BUTTON_REMOVE, this::onRemove);
    }

    @Override
    public void onOpened()
    {
        super.onOpened();
        // The output icon and input list are drawn from the view's pending state, so pending items
        // the view still holds show again. The status is reset to the hint.
        refreshOutputIcon();
        refreshInputList();
        setStatus(Component.translatable("com.colonyworks.gui.recipes.hint"), COLOR_NEUTRAL);
        refreshTaughtList();
    }

    // ---- selection ----

    /** All items from the colony compatibility manager, the source list for the selection window. */
    private List<ItemStack> allItems()
    {
        return IColonyManager.getInstance().getCompatibilityManager().getListOfAllItems();
    }

    private void onAddInput(final Button button)
    {
        new WindowSelectRes(window,
            Component.translatable("com.colonyworks.gui.recipes.input"),
            null, allItems(),
            (stack, qty) -> {
                // The selector's quantity is ignored and the chosen stack is copied with its count
                // set to 1, so the selection list's own stack is left unchanged.
                final ItemStack one = stack.copy();
                one.setCount(1);
                moduleView.addPendingInput(one);
            }).open();
    }

    private void onRemoveInput(final Button button)
    {
        final ScrollingList list = findPaneOfTypeByID(LIST_INPUTS, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        // The row index of the clicked button is passed to the view, then the list is rebuilt so
        // its rows match the shortened pending list.
        moduleView.removePendingInput(list.getListElementIndexByPane(button));
        refreshInputList();
    }

    private void onChooseOutput(final Button button)
    {
        // An empty pending output is passed as null, so the selector opens with nothing
        // preselected.
        final ItemStack prev = moduleView.getPendingOutput();
        new WindowSelectRes(window,
            Component.translatable("com.colonyworks.gui.recipes.output"),
            prev.isEmpty() ? null : prev, allItems(),
            (stack, qty) -> {
                final ItemStack one = stack.copy();
                one.setCount(1);
                moduleView.setPendingOutput(one);
            }).open();
    }

    // ---- validate / teach ----

    private void onValidate(final Button button)
    {
        // This is a check only and sends nothing. On a match the status shows the path part of the
        // recipe id, so an id ns:iron_gear shows as iron_gear.
        final Optional<ResourceLocation> resolved = resolveClient();
        if (resolved.isPresent())
        {
            setStatus(Component.translatable("com.colonyworks.gui.recipes.valid",
                Component.literal(resolved.get().getPath())), COLOR_OK);
        }
        else
        {
            setStatus(Component.translatable("com.colonyworks.gui.recipes.invalid"), COLOR_BAD);
        }
    }

    private void onTeach(final Button button)
    {
        final List<ItemStack> inputs = moduleView.getPendingInputs();
        final ItemStack out = moduleView.getPendingOutput();
        // Tested before resolveClient, which also returns empty in this case, so the user gets the
        // more specific "need both" message.
        if (inputs.isEmpty() || out.isEmpty())
        {
            setStatus(Component.translatable("com.colonyworks.gui.recipes.needboth"), COLOR_BAD);
            return;
        }
        if (resolveClient().isEmpty())
        {
            setStatus(Component.translatable("com.colonyworks.gui.recipes.invalid"), COLOR_BAD);
            return;
        }
        // Only the Items are sent, so stack counts and any other stack data are dropped.
        ModNetwork.sendToServer(TeachRecipeMessage.add(moduleView.getBuildingView(),
            inputs.stream().map(ItemStack::getItem).toList(), out.getItem()));
        // Pending state is cleared only after the message is sent. The input list and output icon
        // are then redrawn so the empty state is visible.
        moduleView.clearPending();
        refreshInputList();
        refreshOutputIcon();
        setStatus(Component.translatable("com.colonyworks.gui.recipes.taught"), COLOR_OK);
    }

    private void onRemove(final Button button)
    {
        final ScrollingList list = findPaneOfTypeByID(LIST_RECIPES, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        final int row = list.getListElementIndexByPane(button);
        final List<ResourceLocation> recipes = moduleView.getAssignedRecipes();
        // An index outside the assigned list sends nothing.
        if (row < 0 || row >= recipes.size())
        {
            return;
        }
        // Removal is sent by recipe id. This method does not change the view's list itself.
        ModNetwork.sendToServer(TeachRecipeMessage.remove(moduleView.getBuildingView(), recipes.get(row)));
    }

    /** Resolves the pending inputs+output against the client level, trying each of the
     *  module type's recipe type ids in order. */
    private Optional<ResourceLocation> resolveClient()
    {
        // Returns empty without searching when either the inputs or the output are missing, when
        // no client level is loaded, or when the view has no module type.
        final List<Item> ins = moduleView.getPendingInputs().stream().map(ItemStack::getItem).toList();
        final ItemStack out = moduleView.getPendingOutput();
        if (ins.isEmpty() || out.isEmpty())
        {
            return Optional.empty();
        }
        final ClientLevel level = Minecraft.getInstance().level;
        final BuildingModule.ModuleType type = moduleView.getModuleType();
        if (level == null || type == null)
        {
            return Optional.empty();
        }
        // The first recipe type id with a match wins. If a type lists two ids and the first finds
        // nothing, the second is tried; if neither matches, the result is empty.
        for (final String typeId : type.getRecipeTypeIds())
        {
            final Optional<ResourceLocation> r = RecipeBom.findTaughtRecipe(level, typeId, ins, out.getItem());
            if (r.isPresent())
            {
                return r;
            }
        }
        return Optional.empty();
    }

    private void refreshOutputIcon()
    {
        final ItemIcon out = findPaneOfTypeByID(ICON_OUTPUT, ItemIcon.class);
        if (out != null)
        {
            out.setItem(moduleView.getPendingOutput());
        }
    }

    /**
     * Does nothing when the layout has no status label, so every caller can report without
     * checking for it.
     */
    private void setStatus(final Component text, final int color)
    {
        final Text status = findPaneOfTypeByID(LABEL_STATUS, Text.class);
        if (status != null)
        {
            status.setText(text);
            status.setColors(color);
        }
    }

    private void refreshInputList()
    {
        final ScrollingList list = findPaneOfTypeByID(LIST_INPUTS, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        // The provider reads the pending list on each call instead of keeping a copy, so it stays
        // current after add, remove and clear.
        list.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return moduleView.getPendingInputs().size();
            }

            @Override
            public void updateElement(final int index, final Pane rowPane)
            {
                final List<ItemStack> inputs = moduleView.getPendingInputs();
                // Guards against an index taken from a row count read before the list shrank.
                if (index < 0 || index >= inputs.size())
                {
                    return;
                }
                final ItemIcon icon = rowPane.findPaneOfTypeByID(ICON_INPUT, ItemIcon.class);
                if (icon != null)
                {
                    icon.setItem(inputs.get(index));
                }
                // Input rows reuse the recipe label ID to show the item's display name.
                final Text label = rowPane.findPaneOfTypeByID(LABEL_RECIPE, Text.class);
                if (label != null)
                {
                    label.setText(inputs.get(index).getHoverName());
                }
            }
        });
    }

    private void refreshTaughtList()
    {
        final ScrollingList list = findPaneOfTypeByID(LIST_RECIPES, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        list.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return moduleView.getAssignedRecipes().size();
            }

            @Override
            public void updateElement(final int index, final Pane rowPane)
            {
                final List<ResourceLocation> recipes = moduleView.getAssignedRecipes();
                if (index < 0 || index >= recipes.size())
                {
                    return;
                }
                // Outputs are read as a list parallel to the recipe ids, and a row past its end
                // falls back to AIR. With three recipes and two outputs, row 2 gets an empty icon
                // and its recipe path as the label.
                final List<Item> outputs = moduleView.getAssignedOutputs();
                final Item output = index < outputs.size() ? outputs.get(index) : Items.AIR;

                final ItemIcon icon = rowPane.findPaneOfTypeByID(ICON_RECIPE, ItemIcon.class);
                if (icon != null)
                {
                    icon.setItem(new ItemStack(output));
                }
                final Text label = rowPane.findPaneOfTypeByID(LABEL_RECIPE, Text.class);
                if (label != null)
                {
                    label.setText(output == Items.AIR
                        ? Component.literal(recipes.get(index).getPath())
                        : new ItemStack(output).getHoverName());
                }
            }
        });
    }
}
