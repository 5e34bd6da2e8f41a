/*
 * Models a factory module hut whose behaviour comes from a ModuleType. The type picks the
 * schematic name, display name, blueprint path, maximum level and handled recipe types, and
 * setting it re-points the blueprint and pins the ColonyWorks structure pack. The hut also keeps a
 * link to a parent factory position and an ordered list of player-taught recipes. Adding or
 * removing a recipe, or finishing an upgrade, looks the parent up through the colony's building
 * manager and calls back into BuildingFactory. All three pieces of state round-trip through NBT,
 * with fallbacks for older recipe formats.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.compat.FreqRetuner;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module Hut — a station belonging to a parent factory. Its module type
 * selects the blueprint and the recipe types it handles.
 */
public class BuildingModule extends AbstractBuilding implements IFreqCommissioning {

    private static final Logger LOGGER = LoggerFactory.getLogger(BuildingModule.class);

    private static final String TAG_PARENT_FACTORY = "parentFactory";
    private static final String TAG_MODULE_TYPE = "moduleType";
    private static final String TAG_ASSIGNED_RECIPES = "assignedRecipes";
    /**
     * The pack name that setModuleType and loading pin, that getStructurePack reports, and that
     * hasBlueprint searches.
     */
    private static final String CW_PACK = "ColonyWorks";

    /** An assigned module recipe: its id, the item inputs it draws, and the
     *  output item {@code inputs → output}. Inputs are empty and the output
     *  is air for legacy NBT saves. */
    public record Assigned(ResourceLocation recipe, List<Item> inputs, Item output) {}

    /**
     * Null until setParentFactory or a load supplies it. While it is null, both factory
     * notifications log a warning and return.
     */
    @Nullable
    private BlockPos parentFactory = null;

    /**
     * Null means unconfigured: the schematic name, display name, blueprint path and max level use
     * their fallbacks, and getModuleKind returns null.
     */
    @Nullable
    private ModuleType moduleType = null;

    /** Player-taught recipes, in assignment order. */
    private final List<Assigned> assignedRecipes = new ArrayList<>();

    public BuildingModule(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return moduleType != null ? moduleType.getSchematicName() : "module_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return moduleType != null ? moduleType.getDisplayName() : "Factory Module (Unconfigured)";
    }

    public boolean canDeconstruct() {
        // Modules can't be deconstructed.
        return false;
    }

    public void setParentFactory(@NotNull BlockPos pos) {
        this.parentFactory = pos;
        // Marked dirty so the new link is saved with the building.
        markDirty();
    }

    @Nullable
    public BlockPos getParentFactory() {
        return parentFactory;
    }

    @Nullable
    public ModuleType getModuleType() {
        return moduleType;
    }

    @Nullable
    public ModuleKind getModuleKind() {
        return moduleType != null ? moduleType.getModuleKind() : null;
    }

    /** Read-only view of the player-taught assigned recipes (in assignment
     *  order), each with its resolved output item. */
    public List<Assigned> getAssignedRecipes() {
        // This is a live read-only view: later adds, removes and loads show through it, and any
        // write through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(assignedRecipes);
    }

    /** Recipe-id-only view of {@link #getAssignedRecipes()} — for callers that
     *  just list the recipes. */
    public List<ResourceLocation> getAssignedRecipeIds() {
        // Stream.toList gives an unmodifiable snapshot, so unlike getAssignedRecipes this list
        // does not follow later changes.
        return assignedRecipes.stream().map(Assigned::recipe).toList();
    }

    /** Add a player-taught assigned recipe with its {@code inputs → output}.
     *  Dedupes by recipe id. */
    public void addAssignedRecipe(@NotNull ResourceLocation recipeId,
                                  @NotNull List<Item> inputs,
                                  @NotNull Item output) {
        // Dedup is by recipe id only. Adding an id that is already present, even with different
        // inputs or output, leaves the stored entry as it was, and nothing is marked dirty or sent
        // to the factory.
        boolean alreadyAssigned = assignedRecipes.stream()
            .anyMatch(a -> a.recipe().equals(recipeId));
        if (alreadyAssigned) return;
        // List.copyOf fixes the inputs at this point, so later changes to the caller's list don't
        // reach the record. A null element makes it throw NullPointerException before anything is
        // stored.
        assignedRecipes.add(new Assigned(recipeId, List.copyOf(inputs), output));
        markDirty();
        // The factory is told only after the entry is stored and marked dirty.
        notifyFactoryRecipesChanged(output);
    }

    public void removeAssignedRecipe(@NotNull ResourceLocation recipeId) {
        // removeIf drops every entry with the id, including repeats, since the load path does not
        // dedupe. When nothing matches, nothing is marked or notified.
        boolean removed = assignedRecipes.removeIf(a -> a.recipe().equals(recipeId));
        if (removed) {
            markDirty();
            // A removal passes null as the output, unlike an add, which passes the new output.
            notifyFactoryRecipesChanged(null);
        }
    }

    /** Tells the parent factory that the taught recipes changed. */
    private void notifyFactoryRecipesChanged(@Nullable Item newOutput) {
        // The colony is checked as well, because the building lookup goes through it. The list
        // change the caller made stays in place and is already marked dirty.
        if (parentFactory == null || getColony() == null) {
            // The recipe change itself is kept; only the factory notify is dropped.
            LOGGER.warn("[ColonyWorks] Module at {} dropping taught-recipe notify (output: {}): no parent factory link \u2014 recipe persists but the BoM rebuild/re-offer waits for the next bootstrap",
                getPosition().toShortString(), newOutput);
            return;
        }
        var building = getColony().getServerBuildingManager().getBuilding(parentFactory);
        // If the position holds something other than a BuildingFactory, or holds no building at
        // all, the only result is a warning naming what was found.
        if (building instanceof BuildingFactory factory) {
            factory.onModuleRecipesChanged(getPosition(), newOutput);
        } else {
            LOGGER.warn("[ColonyWorks] Module at {} dropping taught-recipe notify (output: {}): parentFactory {} resolved to {} instead of a BuildingFactory",
                getPosition().toShortString(), newOutput, parentFactory.toShortString(),
                building == null ? "null" : building.getClass().getSimpleName());
        }
    }

    public void setModuleType(@NotNull ModuleType type) {
        // Stored first, so getBlueprintPath and the other type-based getters answer for the new
        // type from here on.
        this.moduleType = type;
        // Point the blueprint path at the module's schematic and pin the CW pack.
        setBlueprintPath(type.getBlueprintPath());
        pinStructurePack();
        // Clear the cached rotation/mirror.
        AbstractTileEntityColonyBuilding te = getTileEntity();
        if (te != null) {
            te.setRotationMirror(null);
        }
        markDirty();
        LOGGER.debug("[ColonyWorks] Module at {} configured as {} (path={}, pack={})",
            getPosition().toShortString(), type.getDisplayName(),
            type.getBlueprintPath(), getStructurePack());
    }

    /**
     * Re-assert the CW pack on this module's tile entity, if the pack is loaded.
     */
    private void pinStructurePack() {
        // Does nothing when there is no tile entity or when StructurePacks has no pack under this
        // name. deserializeNBT calls it again after a load.
        AbstractTileEntityColonyBuilding te = getTileEntity();
        if (te != null) {
            StructurePackMeta pack = StructurePacks.getStructurePack(CW_PACK);
            if (pack != null) {
                te.setStructurePack(pack);
            }
        }
    }

    /**
     * Always the CW pack name ({@value #CW_PACK}).
     */
    @NotNull
    public String getStructurePack() {
        // Returns the constant whatever pack the tile entity holds, even when pinStructurePack
        // could not set it.
        return CW_PACK;
    }

    @Override
    public String getBlueprintPath() {
        // Falls back to super until a module type is set.
        return this.moduleType == null
            ? super.getBlueprintPath()
            : moduleType.getBlueprintPath();
    }

    /** True if the resolved blueprint file exists in the CW pack, or if the
     *  pack isn't loaded. */
    public static boolean hasBlueprint(@NotNull ModuleType type) {
        StructurePackMeta pack = StructurePacks.getStructurePack(CW_PACK);
        if (pack == null) return true;  // pack not loaded — be permissive
        // Checks existence only, with the path resolved against the pack root. For MILL it looks
        // for modules/mechanical/mill_module1.blueprint.
        return Files.exists(pack.getPath().resolve(type.getBlueprintPath()));
    }

    /** The fixed item-assembly recipe a sequenced-assembly line runs; null
     *  for other modules. */
    @Nullable
    public ResourceLocation getConfiguredRecipe() {
        // Example: ASSEMBLY_ITEM_VAULT has the schematic name item_vault, giving
        // colonyworks:sequenced_assembly/item_vault. Machine-set types, the crafter type and an
        // unset type all give null.
        if (moduleType == null || moduleType.getModuleKind() != ModuleKind.SEQUENCED_ASSEMBLY) return null;
        return ResourceLocation.fromNamespaceAndPath(
            "colonyworks",
            "sequenced_assembly/" + moduleType.getSchematicName());
    }

    public boolean isConfigured() {
        return moduleType != null;
    }

    @Override
    public int getMaxBuildingLevel() {
        // Unconfigured modules report 3. Configured ones take the type's level, which is 1 for the
        // fan, crafter, deployer and assembly types and 3 for the rest.
        return moduleType != null ? moduleType.getMaxLevel() : 3;
    }

    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        // Retuning runs before the parent check, so it happens on every completed upgrade, even
        // for a module with no factory link.
        commissionFreqs("upgrade to level " + newLevel);
        // Notify the parent factory that the module structure is complete.
        if (parentFactory == null) {
            LOGGER.warn("[ColonyWorks] Module at {} dropping structure-complete notify: no parent factory link — topology rescan waits for the next bootstrap",
                getPosition().toShortString());
            return;
        }
        var building = getColony().getServerBuildingManager().getBuilding(parentFactory);
        // Unlike the recipe notify, a position that holds no BuildingFactory is skipped without a
        // log line.
        if (building instanceof BuildingFactory factory) {
            factory.onModuleStructureComplete(getPosition());
        }
    }

    @Override
    public void commissionFreqs(@NotNull String reason) {
        FreqRetuner.retuneBuilding(this);
    }

    // ---- NBT ----

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // A missing key leaves the current link and type as they were instead of clearing them. An
        // unreadable position becomes null.
        if (compound.contains(TAG_PARENT_FACTORY)) {
            parentFactory = NbtUtils.readBlockPos(compound, TAG_PARENT_FACTORY).orElse(null);
        }
        if (compound.contains(TAG_MODULE_TYPE)) {
            // fromId gives null for an id that no constant has, which leaves the module
            // unconfigured.
            moduleType = ModuleType.fromId(compound.getString(TAG_MODULE_TYPE));
        }
        // Cleared first so that a repeated load replaces the list instead of appending to it.
        assignedRecipes.clear();
        // getList returns an empty list when the stored elements aren't compounds. A legacy string
        // list therefore makes this loop do nothing, and the legacy loop below reads it instead.
        ListTag compoundList = compound.getList(TAG_ASSIGNED_RECIPES, net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < compoundList.size(); i++) {
            CompoundTag e = compoundList.getCompound(i);
            ResourceLocation recipe = ResourceLocation.tryParse(e.getString("recipe"));
            // An entry whose recipe id can't be parsed is dropped entirely, inputs and output
            // included.
            if (recipe == null) continue;
            // Current format: a list of input item ids under "inputs".
            // Legacy single-input saves wrote a scalar "input" — read that as
            // a one-element list for compat.
            List<Item> inputs = new ArrayList<>();
            if (e.contains("inputs", net.minecraft.nbt.Tag.TAG_LIST)) {
                ListTag inputList = e.getList("inputs", net.minecraft.nbt.Tag.TAG_STRING);
                for (int j = 0; j < inputList.size(); j++) {
                    ResourceLocation id = ResourceLocation.tryParse(inputList.getString(j));
                    // Unparseable input ids are skipped, so the loaded list can be shorter than
                    // the saved one.
                    if (id != null) inputs.add(BuiltInRegistries.ITEM.get(id));
                }
            } else if (e.contains("input")) {
                ResourceLocation id = ResourceLocation.tryParse(e.getString("input"));
                if (id != null) inputs.add(BuiltInRegistries.ITEM.get(id));
            }
            ResourceLocation outId = ResourceLocation.tryParse(e.getString("output"));
            // If the output id can't be parsed, the entry gets Items.AIR, the same output that
            // legacy entries get.
            Item output = outId != null ? BuiltInRegistries.ITEM.get(outId) : Items.AIR;
            assignedRecipes.add(new Assigned(recipe, inputs, output));
        }
        // Legacy string-list saves: recipe ids only, no inputs or outputs.
        ListTag legacyList = compound.getList(TAG_ASSIGNED_RECIPES, net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < legacyList.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(legacyList.getString(i));
            if (id != null) assignedRecipes.add(new Assigned(id, List.of(), Items.AIR));
        }
        // Re-pin the CW pack once the module type is known.
        if (moduleType != null) {
            // With no tile entity or no registered pack, this changes nothing; setModuleType is
            // the other place that pins the pack.
            pinStructurePack();
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        if (parentFactory != null) {
            compound.put(TAG_PARENT_FACTORY, NbtUtils.writeBlockPos(parentFactory));
        }
        if (moduleType != null) {
            // Written by id, which fromId maps back to the same constant on load.
            compound.putString(TAG_MODULE_TYPE, moduleType.getId());
        }
        // An empty list writes no key. On load, getList then returns an empty list, so the cleared
        // list stays empty.
        if (!assignedRecipes.isEmpty()) {
            ListTag recipeList = new ListTag();
            for (Assigned a : assignedRecipes) {
                CompoundTag e = new CompoundTag();
                e.putString("recipe", a.recipe().toString());
                ListTag inputList = new ListTag();
                for (Item input : a.inputs()) {
                    ResourceLocation inputId = BuiltInRegistries.ITEM.getKey(input);
                    if (inputId != null) inputList.add(StringTag.valueOf(inputId.toString()));
                }
                // Inputs are always written as a list, even an empty one, so a reloaded entry
                // takes the current-format branch and never the single-input branch.
                e.put("inputs", inputList);
                ResourceLocation outId = BuiltInRegistries.ITEM.getKey(a.output());
                // Air outputs are left out, so only real outputs are stored under the output key.
                if (outId != null && a.output() != Items.AIR) {
                    e.putString("output", outId.toString());
                }
                recipeList.add(e);
            }
            compound.put(TAG_ASSIGNED_RECIPES, recipeList);
        }
        return compound;
    }

    /** Broad behavioural grouping for a module type, separate from the
     *  fine-grained {@link ModuleType} identity. */
    public enum ModuleKind {
        MACHINE_SET,
        GENERAL_CRAFTER,
        /**
         * Only this kind makes getConfiguredRecipe return an id. Every other type is MACHINE_SET,
         * except CRAFTER, which is GENERAL_CRAFTER.
         */
        SEQUENCED_ASSEMBLY
    }

    /**
     * The module variants. Each points to a blueprint under the CW pack's
     * {@code modules/} folder.
     */
    public enum ModuleType {
        /**
         * The arguments in order are: id, folder under modules/, display name, description, max
         * level, the research effect that gates unlocking (null means always unlocked), kind,
         * machine id and topology idiom. MILL, CRUSHING and PRESS are the only types with no gate.
         */
        MILL("mill_module", "mechanical", "Mill Module",
            "Millstone for grinding and light ore processing", 3, null,
            ModuleKind.MACHINE_SET, "create:millstone", RigTopology.Idiom.DIRECT_INSERT),
        CRUSHING("crushing_module", "mechanical", "Crushing Module",
            "Crushing Wheels for bulk ore processing (high SU)", 3, null,
            ModuleKind.MACHINE_SET, "create:crushing_wheel", RigTopology.Idiom.DIRECT_INSERT),
        PRESS("press_module", "mechanical", "Press Module",
            "Mechanical Press over a belt (pressing)", 3, null,
            ModuleKind.MACHINE_SET, "create:mechanical_press", RigTopology.Idiom.INLINE_BELT),
        SAW("saw_module", "mechanical", "Saw Module",
            "Mechanical Saw", 3, ResearchEffects.BULK_MODULES,
            ModuleKind.MACHINE_SET, "create:mechanical_saw", RigTopology.Idiom.INLINE_BELT),
        /**
         * Shares the machine id create:mechanical_press with PRESS, but uses the BASIN idiom
         * instead of INLINE_BELT.
         */
        COMPACTING("compacting_module", "mechanical", "Compacting Module",
            "Compacts loose materials into blocks", 3, ResearchEffects.BULK_MODULES,
            ModuleKind.MACHINE_SET, "create:mechanical_press", RigTopology.Idiom.BASIN),
        /**
         * The four fan types all use the machine id create:encased_fan and the INLINE_BELT idiom.
         * They differ in research gate and recipe types.
         */
        SMELTER("smelter_module", "fan", "Smelter Module",
            "Encased Fan over lava/blaze for blast-smelting", 1, ResearchEffects.FOUNDRY_MODULES,
            ModuleKind.MACHINE_SET, "create:encased_fan", RigTopology.Idiom.INLINE_BELT),
        WASHING("washing_module", "fan", "Washing Module",
            "Encased Fan over water for ore byproducts", 1, ResearchEffects.BULK_MODULES,
            ModuleKind.MACHINE_SET, "create:encased_fan", RigTopology.Idiom.INLINE_BELT),
        SMOKING("smoking_module", "fan", "Smoking Module",
            "Encased Fan over campfire for cooking food", 1, ResearchEffects.AEROTHERMAL_MODULES,
            ModuleKind.MACHINE_SET, "create:encased_fan", RigTopology.Idiom.INLINE_BELT),
        HAUNTING("haunting_module", "fan", "Haunting Module",
            "Encased Fan over soul fire for soul-tier recipes", 1, ResearchEffects.AEROTHERMAL_MODULES,
            ModuleKind.MACHINE_SET, "create:encased_fan", RigTopology.Idiom.INLINE_BELT),
        ALLOY("alloy_module", "mechanical", "Alloy Module",
            "Mixer + Basin + Blaze Burner for alloys and dry mixing", 3,
            ResearchEffects.FOUNDRY_MODULES,
            ModuleKind.MACHINE_SET, "create:mechanical_mixer", RigTopology.Idiom.BASIN),
        CRAFTER("crafter_module", "mechanical", "Crafter Module",
            "3x3 Mechanical Crafter grid", 1, ResearchEffects.PRECISION_MODULES,
            ModuleKind.GENERAL_CRAFTER, "create:mechanical_crafter", RigTopology.Idiom.DIRECT_INSERT),
        DEPLOYER("deployer_module", "mechanical", "Deployer Module",
            "Deployer + belt", 1, ResearchEffects.PRECISION_MODULES,
            ModuleKind.MACHINE_SET, "create:deployer", RigTopology.Idiom.INLINE_BELT),
        GRINDSTONE("grindstone_module", "mechanical", "Grindstone Module",
            "Mechanical Grindstone over a drain (polishing)", 3,
            ResearchEffects.PRECISION_MODULES,
            ModuleKind.MACHINE_SET, "create_enchantment_industry:mechanical_grindstone",
            RigTopology.Idiom.INLINE_BELT),
        // Sequenced item-assembly line modules, each running one fixed recipe.
        ASSEMBLY_ITEM_VAULT("item_vault", "assembly", "Item Vault Assembly",
            "Sequenced-assembly line for renewable Item Vaults", 1,
            ResearchEffects.ASSEMBLY_MODULE,
            ModuleKind.SEQUENCED_ASSEMBLY, "colonyworks:assembly/item_vault",
            RigTopology.Idiom.DIRECT_INSERT),
        /**
         * Its schematic name precision_mech gives both the blueprint path
         * modules/assembly/precision_mech1.blueprint and the configured recipe
         * colonyworks:sequenced_assembly/precision_mech.
         */
        ASSEMBLY_PRECISION_MECH("precision_mech", "assembly", "Precision Mechanism Assembly",
            "Sequenced-assembly line for Create's Precision Mechanism", 1,
            ResearchEffects.ASSEMBLY_MODULE,
            ModuleKind.SEQUENCED_ASSEMBLY, "colonyworks:assembly/precision_mech",
            RigTopology.Idiom.DIRECT_INSERT);

        /**
         * This one value is the schematic name, the NBT value read back by fromId, the
         * translation-key suffix and the blueprint file stem. If it changes, saved types under the
         * old id load as null.
         */
        private final String id;
        /**
         * The subfolder under modules/ in the pack: mechanical, fan or assembly.
         */
        private final String folder;
        private final String displayName;
        private final String description;
        private final int maxLevel;
        // Research effect that must be active to unlock this module. Null = no gate.
        @Nullable
        private final ResourceLocation requiredResearchEffect;
        private final ModuleKind kind;
        /** Create machine id this module embodies. */
        @Nullable
        private final String createMachineId;
        /** Geometric idiom this type uses for topology classification. */
        @Nullable
        private final RigTopology.Idiom topologyIdiom;

        ModuleType(String id, String folder, String displayName, String description,
                   int maxLevel, @Nullable ResourceLocation requiredResearchEffect,
                   ModuleKind kind, @Nullable String createMachineId,
                   @Nullable RigTopology.Idiom topologyIdiom) {
            this.id = id;
            this.folder = folder;
            this.displayName = displayName;
            this.description = description;
            this.maxLevel = maxLevel;
            this.requiredResearchEffect = requiredResearchEffect;
            this.kind = kind;
            this.createMachineId = createMachineId;
            this.topologyIdiom = topologyIdiom;
        }

        public String getId() { return id; }
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }

        /** Translation key for the module's name. */
        public String getTranslationKey() {
            // Example: MILL gives com.colonyworks.module.mill_module, and its description key adds
            // .desc.
            return "com.colonyworks.module." + id;
        }
        /** Translation key for the module's longer description. */
        public String getDescriptionTranslationKey() {
            return "com.colonyworks.module." + id + ".desc";
        }
        public String getSchematicName() { return id; }
        public int getMaxLevel() { return maxLevel; }
        public ModuleKind getModuleKind() { return kind; }

        /**
         * Recipe type IDs this module handles. Empty for the item-assembly
         * modules.
         */
        public List<String> getRecipeTypeIds() {
            // A switch expression over the enum with no default must cover every constant, so a
            // new type won't compile until it is listed here. Some types share a recipe type:
            // create:milling is handled by MILL and CRUSHING, and minecraft:smelting by SMELTER
            // and SMOKING.
            return switch (this) {
                case MILL       -> List.of("create:milling");
                case CRUSHING   -> List.of("create:crushing", "create:milling");
                case PRESS      -> List.of("create:pressing");
                case SAW        -> List.of("create:cutting", "minecraft:stonecutting");
                case COMPACTING -> List.of("create:compacting");
                case ALLOY      -> List.of("create:mixing");
                case DEPLOYER   -> List.of("create:deploying");
                case GRINDSTONE -> List.of("create:sandpaper_polishing",
                                           "create_enchantment_industry:grinding");
                case SMELTER    -> List.of("minecraft:blasting", "minecraft:smelting");
                case WASHING    -> List.of("create:splashing");
                case SMOKING    -> List.of("minecraft:smoking", "minecraft:smelting");
                case HAUNTING   -> List.of("create:haunting");
                case CRAFTER    -> List.of("minecraft:crafting");
                case ASSEMBLY_ITEM_VAULT, ASSEMBLY_PRECISION_MECH -> List.of();
            };
        }

        /** Create machine id this module embodies (see field). */
        @Nullable
        public String getCreateMachineId() { return createMachineId; }

        /** Geometric idiom for topology classification. */
        @Nullable
        public RigTopology.Idiom getTopologyIdiom() { return topologyIdiom; }

        public String getBlueprintPath() {
            // The id is followed directly by 1, so MILL gives
            // modules/mechanical/mill_module1.blueprint. The path does not change with building
            // level.
            return "modules/" + folder + "/" + id + "1.blueprint";
        }

        @Nullable
        public ResourceLocation getRequiredResearchEffect() { return requiredResearchEffect; }

        /**
         * True if this module type has no research gate or the effect is
         * unlocked for the given colony.
         */
        public boolean isUnlocked(@Nullable IColony colony) {
            // With no gate the type counts as unlocked, even for a null colony.
            if (requiredResearchEffect == null) return true;
            return ResearchEffects.unlocked(colony, requiredResearchEffect);
        }

        @Nullable
        public static ModuleType fromId(String id) {
            // A linear search over all constants. The ids are distinct, so the first match is the
            // only one, and an unknown or null id returns null.
            for (ModuleType t : values()) {
                if (t.id.equals(id)) return t;
            }
            return null;
        }
    }
}
