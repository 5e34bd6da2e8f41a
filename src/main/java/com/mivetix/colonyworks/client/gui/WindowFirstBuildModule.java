/*
 * Lets the player pick a module type and a builder for an unbuilt slot. Types that research has
 * not unlocked, or that another slot in the colony already holds, are greyed out. The constructor
 * gathers the types that have a blueprint and the builder list, fills the builder drop-down and
 * disables confirm. Each refresh of the type list first recomputes the taken types from the
 * client's building views. It then draws each row's colour, tooltip and select button from the
 * unlocked state, the taken state and the current pick. Confirming sends the type id on the mod
 * channel, then a BUILD request, and returns to the hut screen.
 */
package com.mivetix.colonyworks.client.gui;

import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RecipeConfigModuleView;
import com.mivetix.colonyworks.colony.buildings.views.BuildingModuleView;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.network.messages.SelectModuleTypeMessage;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.PaneBuilders;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.DropDownList;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.client.gui.AbstractWindowSkeleton;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingBuilderView;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;

import org.jetbrains.annotations.Nullable;

/**
 * Where a slot's type is chosen: pick a type and a builder, and confirming sends the type
 * selection along with the build request. Opened from the slot window's build button instead of
 * commissioning anything directly.
 */
public class WindowFirstBuildModule extends AbstractWindowSkeleton {

    private static final ResourceLocation RESOURCE =
            ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/windowfirstbuildmodule.xml");

    private static final String LIST_TYPES = "types";
    private static final String DROPDOWN_BUILDER = "builder";
    private static final String BUTTON_SELECT = "select";
    private static final String BUTTON_CONFIRM = "confirm";
    private static final String BUTTON_CANCEL = "cancel";
    private static final String LABEL_NAME = "name";

    private static final int COLOR_SELECTED = 0x00AA00;
    private static final int COLOR_NORMAL = 0x000000;
    /**
     * Grey marks rows that are locked or taken; the green of the chosen row takes precedence over
     * it.
     */
    private static final int COLOR_LOCKED = 0x888888;

    private final BuildingModuleView buildingView;
    /**
     * Row indices of the type list index into this array.
     */
    private final BuildingModule.ModuleType[] types;
    /**
     * Entry 0 is the any-builder choice paired with BlockPos.ZERO; the remaining entries are real
     * builders.
     */
    private final List<Tuple<String, BlockPos>> builders = new ArrayList<>();

    private final ScrollingList typeList;
    private final DropDownList builderDropDown;
    private final Button confirmButton;

    /**
     * Null until an available row is selected; confirm is disabled while it is null.
     */
    @Nullable
    private BuildingModule.ModuleType selectedType = null;

    /** Types already held by another slot in the colony, with the reason shown for each. */
    private final Map<BuildingModule.ModuleType, Component> takenTypes
            = new EnumMap<>(BuildingModule.ModuleType.class);

    public WindowFirstBuildModule(BuildingModuleView buildingView) {
        super(RESOURCE);
        this.buildingView = buildingView;

        // Only types that have a blueprint to build.
        types = Arrays.stream(BuildingModule.ModuleType.values())
                .filter(BuildingModule::hasBlueprint)
                .toArray(BuildingModule.ModuleType[]::new);

        typeList = findPaneOfTypeByID(LIST_TYPES, ScrollingList.class);
        builderDropDown = findPaneOfTypeByID(DROPDOWN_BUILDER, DropDownList.class);
        confirmButton = findPaneOfTypeByID(BUTTON_CONFIRM, Button.class);

        registerButton(BUTTON_SELECT, this::onSelectType);
        registerButton(BUTTON_CONFIRM, this::onConfirm);
        registerButton(BUTTON_CANCEL, this::onCancel);

        // builders must be filled before the drop-down provider is installed, because that step
        // selects index 0.
        loadBuilders();
        initBuilderDropDown();
        updateConfirmEnabled();
    }

    @Override
    public void onOpened() {
        super.onOpened();
        // Installing the provider on open also recomputes the taken types, so slots built since
        // the last open show as taken.
        refreshTypeList();
    }

    /**
     * Entry 0 is the translated any-builder label. After it come every builder hut view with a
     * non-empty worker name, nearest first by squared distance to this slot. Huts 2 and 5 blocks
     * away score 4 and 25 and are listed in that order.
     */
    private void loadBuilders() {
        builders.clear();
        final IColonyView colony = buildingView.getColony();
        builders.add(new Tuple<>(
                Component.translatable("com.colonyworks.gui.module.anybuilder").getString(),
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
                // Indices outside the list get an empty label.
                if (index >= 0 && index < builders.size()) {
                    return Component.literal(builders.get(index).getA());
                }
                return Component.empty();
            }
        });
        builderDropDown.setSelectedIndex(0);
    }

    /**
     * Scans every client-side building view and skips anything that is not a module slot, as well
     * as this slot itself, matched by identity or by position. A slot without a recipe config view
     * or without a type is ignored, and the first slot found for a type is the one reported. The
     * message names the slot's parent factory and that factory's coordinates when the client knows
     * the factory, and otherwise names the slot itself. A slot whose parent sits at 0, 64, 0
     * therefore yields the parent's name and 0, 64, 0.
     */
    private void refreshTakenTypes() {
        takenTypes.clear();
        final IColonyView colony = buildingView.getColony();
        for (final IBuildingView v
                : colony.getClientBuildingManager().getBuildings().values()) {
            if (!(v instanceof BuildingModuleView) || v == buildingView
                    || v.getPosition().equals(buildingView.getPosition())) continue;
            final RecipeConfigModuleView cfg =
                    ((BuildingModuleView) v).getModuleViewByType(
                            RecipeConfigModuleView.class);
            final BuildingModule.ModuleType type = cfg != null ? cfg.getModuleType() : null;
            if (type == null || takenTypes.containsKey(type)) continue;
            final BlockPos parentPos = cfg.getParentFactory();
            final IBuildingView parent = parentPos != null
                    ? colony.getClientBuildingManager().getBuilding(parentPos) : null;
            final BlockPos where = parent != null ? parent.getPosition() : v.getPosition();
            final Component holder = parent != null
                    ? Component.translatable(parent.getBuildingDisplayName())
                    : Component.translatable(v.getBuildingDisplayName());
            takenTypes.put(type, Component.translatable(
                    "com.colonyworks.gui.module.alreadybuilt",
                    holder, where.getX(), where.getY(), where.getZ()));
        }
    }

    private void refreshTypeList() {
        if (typeList == null) return;
        // Taken types are recomputed before rows are drawn, so updateElement reads an up-to-date
        // map.
        refreshTakenTypes();
        typeList.setDataProvider(new ScrollingList.DataProvider() {
            @Override
            public int getElementCount() { return types.length; }

            @Override
            public void updateElement(int index, Pane rowPane) {
                final BuildingModule.ModuleType type = types[index];
                final boolean unlocked = type.isUnlocked(buildingView.getColony());
                final Component takenReason = takenTypes.get(type);
                // A row is available only when research has unlocked its type and no other slot
                // holds it.
                final boolean available = unlocked && takenReason == null;
                final boolean isSelected = type == selectedType;

                final Text name = rowPane.findPaneOfTypeByID(LABEL_NAME, Text.class);
                if (name != null) {
                    name.setText(Component.translatable(type.getTranslationKey()));
                    // Selected green wins, then black for available rows, then grey for locked or
                    // taken rows.
                    name.setColors(isSelected ? COLOR_SELECTED : available ? COLOR_NORMAL : COLOR_LOCKED);
                    PaneBuilders.tooltipBuilder().hoverPane(name).build()
                            .setText(Component.translatable(type.getDescriptionTranslationKey()));
                }

                final Button select = rowPane.findPaneOfTypeByID(BUTTON_SELECT, Button.class);
                if (select != null) {
                    // The selected row is disabled too, so the current pick cannot be chosen
                    // again.
                    if (available && !isSelected) {
                        select.enable();
                    } else {
                        select.disable();
                    }
                    // The locked tooltip takes precedence: a type that is both locked and taken
                    // shows only the locked text.
                    if (!unlocked) {
                        PaneBuilders.tooltipBuilder().hoverPane(select).build()
                                .setText(Component.translatable(
                                        "com.colonyworks.gui.module.locked"));
                    } else if (takenReason != null) {
                        PaneBuilders.tooltipBuilder().hoverPane(select).build()
                                .setText(takenReason);
                    }
                }
            }
        });
    }

    private void onSelectType(final Button button) {
        int row = typeList.getListElementIndexByPane(button);
        if (row >= 0 && row < types.length) {
            // Unlock state is queried live here, while taken types come from the map built at the
            // last list refresh.
            final BuildingModule.ModuleType type = types[row];
            // Behind the disabled button as well: only unlocked, untaken types may be selected.
            if (!type.isUnlocked(buildingView.getColony()) || takenTypes.containsKey(type)) return;
            selectedType = type;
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
        // Index 0 (the any-builder entry) or any index outside builders sends BlockPos.ZERO; index
        // 1 sends the nearest builder's position.
        final int builderIndex = builderDropDown != null ? builderDropDown.getSelectedIndex() : 0;
        final BlockPos builderPos = (builderIndex > 0 && builderIndex < builders.size())
                ? builders.get(builderIndex).getB() : BlockPos.ZERO;

        final IBuildingView vanillaView = (IBuildingView) buildingView;
        // The type id goes out on the mod channel before the BUILD request is sent.
        ModNetwork.sendToServer(new SelectModuleTypeMessage(vanillaView, selectedType.getId()));
        new BuildRequestMessage(vanillaView, BuildRequestMessage.Mode.BUILD, builderPos).sendToServer();
        returnToHut();
    }

    private void onCancel(final Button ignored) {
        returnToHut();
    }

    /**
     * Shared by confirm and cancel, so both close this window and reopen the slot's hut screen.
     */
    private void returnToHut() {
        close();
        // Back to the hut's own screen.
        buildingView.openGui(false);
    }
}
