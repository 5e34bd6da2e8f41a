/*
 * Lets the player pick a generator type and a builder for a generator that has not been built yet.
 * The constructor gathers the choosable types and the builder list, fills the builder drop-down
 * and disables confirm. The type list is populated when the window opens and redrawn after each
 * pick. Confirming sends the chosen type id through the mod's network channel, then a BUILD
 * request with the chosen builder position, and finally closes this window and reopens the hut's
 * screen.
 */
package com.mivetix.colonyworks.client.gui;

import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.views.BuildingGeneratorView;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.network.messages.SelectGeneratorTypeMessage;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.PaneBuilders;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.DropDownList;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.jobs.ModJobs;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingBuilderView;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;

import org.jetbrains.annotations.Nullable;

/**
 * Where a generator's type is chosen before it is built: pick a type and a builder, and
 * confirming sends the type selection along with the build request.
 */
public class WindowFirstBuildGenerator extends AbstractWindowSkeleton {

    /**
     * Layout file; the pane ids below are looked up among the panes it defines.
     */
    private static final ResourceLocation RESOURCE =
            ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/windowfirstbuildgenerator.xml");

    private static final String LIST_TYPES = "types";
    private static final String DROPDOWN_BUILDER = "builder";
    private static final String BUTTON_SELECT = "select";
    private static final String BUTTON_CONFIRM = "confirm";
    private static final String BUTTON_CANCEL = "cancel";
    private static final String LABEL_NAME = "name";

    /**
     * RGB text colours: green marks the chosen row, black every other row.
     */
    private static final int COLOR_SELECTED = 0x00AA00;
    private static final int COLOR_NORMAL = 0x000000;

    private final BuildingGeneratorView buildingView;
    /**
     * Every generator type except UNKNOWN, in enum order; a row index in the type list is an index
     * into this array.
     */
    private final BuildingGenerator.GeneratorType[] types;
    /**
     * Label and position pairs for the drop-down, matched index for index; entry 0 is a heading
     * paired with BlockPos.ZERO rather than a real builder.
     */
    private final List<Tuple<String, BlockPos>> builders = new ArrayList<>();

    private final ScrollingList typeList;
    private final DropDownList builderDropDown;
    private final Button confirmButton;

    /**
     * Stays null until a row's select button is used, and confirm stays disabled while it is null.
     */
    @Nullable
    private BuildingGenerator.GeneratorType selectedType = null;

    public WindowFirstBuildGenerator(BuildingGeneratorView buildingView) {
        super(RESOURCE);
        this.buildingView = buildingView;

        types = Arrays.stream(BuildingGenerator.GeneratorType.values())
                .filter(t -> t != BuildingGenerator.GeneratorType.UNKNOWN)
                .toArray(BuildingGenerator.GeneratorType[]::new);

        // Looked up once here; refreshTypeList, initBuilderDropDown and updateConfirmEnabled each
        // return early when their pane is missing.
        typeList = findPaneOfTypeByID(LIST_TYPES, ScrollingList.class);
        builderDropDown = findPaneOfTypeByID(DROPDOWN_BUILDER, DropDownList.class);
        confirmButton = findPaneOfTypeByID(BUTTON_CONFIRM, Button.class);

        registerButton(BUTTON_SELECT, this::onSelectType);
        registerButton(BUTTON_CONFIRM, this::onConfirm);
        registerButton(BUTTON_CANCEL, this::onCancel);

        // builders must be filled before the drop-down's provider is installed, because installing
        // it selects index 0 of that list.
        loadBuilders();
        initBuilderDropDown();
        updateConfirmEnabled();
    }

    @Override
    public void onOpened() {
        super.onOpened();
        // The row provider is installed on every open, so reopening shows the current selection.
        refreshTypeList();
    }

    /**
     * Rebuilds the list from scratch. The heading is the builder job's translated name with a
     * colon, followed by every builder hut view with a non-empty worker name, nearest first by
     * squared distance to this generator. Huts 3 and 10 blocks away along one axis score 9 and
     * 100, so the 3-block hut becomes entry 1.
     */
    private void loadBuilders() {
        builders.clear();
        final IColonyView colony = buildingView.getColony();
        builders.add(new Tuple<>(
                Component.translatableEscape(ModJobs.builder.get().getTranslationKey()).getString() + ":",
                BlockPos.ZERO));
        builders.addAll(colony.getClientBuildingManager().getBuildings().values().stream()
                .filter(b -> b instanceof AbstractBuildingBuilderView
                        && !((AbstractBuildingBuilderView) b).getWorkerName().isEmpty())
                .map(b -> new Tuple<>(((AbstractBuildingBuilderView) b).getWorkerName(), b.getPosition()))
                .sorted(Comparator.comparing(t -> t.getB().distSqr(buildingView.getPosition())))
                .collect(Collectors.toList()));
    }

    private void initBuilderDropDown() {
        if (builderDropDown == null) return;
        builderDropDown.setDataProvider(new DropDownList.DataProvider() {
            @Override
            public int getElementCount() { return builders.size(); }

            @Override
            public MutableComponent getLabel(int index) {
                // Out-of-range indices show an empty label instead of reading past the list.
                if (index >= 0 && index < builders.size()) {
                    return Component.literal(builders.get(index).getA());
                }
                return Component.empty();
            }
        });
        builderDropDown.setSelectedIndex(0);
    }

    private void refreshTypeList() {
        if (typeList == null) return;
        typeList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() { return types.length; }

            @Override
            public void updateElement(int index, Pane rowPane) {
                final BuildingGenerator.GeneratorType type = types[index];
                // Identity comparison is enough because the types are enum constants.
                final boolean isSelected = type == selectedType;

                final Text name = rowPane.findPaneOfTypeByID(LABEL_NAME, Text.class);
                if (name != null) {
                    name.setText(Component.translatable(type.getTranslationKey()));
                    name.setColors(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
                    // The row name's tooltip shows the type's description text.
                    PaneBuilders.tooltipBuilder().hoverPane(name).build()
                            .setText(Component.translatable(type.getDescriptionTranslationKey()));
                }

                final Button select = rowPane.findPaneOfTypeByID(BUTTON_SELECT, Button.class);
                if (select != null) {
                    // Disabling the chosen row's button keeps the current pick from being selected
                    // again.
                    if (isSelected) {
                        select.disable();
                    } else {
                        select.enable();
                    }
                }
            }
        });
    }

    private void onSelectType(final Button button) {
        // Maps the clicked button back to its row; a result outside types is ignored and leaves
        // the selection unchanged.
        int row = typeList.getListElementIndexByPane(button);
        if (row >= 0 && row < types.length) {
            selectedType = types[row];
            // Redraws the rows so the new pick turns green and its button is disabled, then
            // enables confirm.
            refreshTypeList();
            updateConfirmEnabled();
        }
    }

    private void updateConfirmEnabled() {
        if (confirmButton == null) return;
        if (selectedType != null) {
            confirmButton.enable();
        } else {
            confirmButton.disable();
        }
    }

    private void onConfirm(final Button ignored) {
        if (selectedType == null) return;
        // Index 0 (the heading) or any index outside builders sends BlockPos.ZERO; choosing index
        // 2 sends the position of the second-nearest builder.
        final int builderIndex = builderDropDown != null ? builderDropDown.getSelectedIndex() : 0;
        final BlockPos builderPos = (builderIndex > 0 && builderIndex < builders.size())
                ? builders.get(builderIndex).getB() : BlockPos.ZERO;

        final IBuildingView vanillaView = (IBuildingView) buildingView;
        // The type id goes out on the mod channel before the BUILD request is sent.
        ModNetwork.sendToServer(new SelectGeneratorTypeMessage(vanillaView, selectedType.getId()));
        new BuildRequestMessage(vanillaView, BuildRequestMessage.Mode.BUILD, builderPos).sendToServer();
        returnToHut();
    }

    private void onCancel(final Button ignored) {
        returnToHut();
    }

    /**
     * Shared by confirm and cancel, so either way this window closes before the hut screen
     * reopens.
     */
    private void returnToHut() {
        close();
        // Back to the hut's own screen.
        buildingView.openGui(false);
    }
}
