package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.manager.LavaPitManager;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.topology.FootprintSource;
import com.mivetix.colonyworks.colony.manager.topology.ImmediateAttachmentRackResolver;
import com.mivetix.colonyworks.colony.manager.topology.SingleRigStageSource;
import com.mivetix.colonyworks.colony.manager.topology.StageSource;
import com.mivetix.colonyworks.colony.rs.api.ResolverPriorities;
import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the stone-source huts.
 */
public abstract class AbstractBuildingStoneSource extends AbstractSpecializedProductionBuilding implements IRepairAware
{
    @Override
    public int getResolverPriority() { return ResolverPriorities.SOURCE_HUT; }

    private static final String NBT_LAVA_PIT = "lavaPit";

    /** Every source-hut building id, looked up in {@link SupplierDefinitions}. */
    private static final List<ResourceLocation> SOURCE_HUT_IDS = List.of(
            ResourceLocation.fromNamespaceAndPath("colonyworks", "crimsite_source_hut"),
            ResourceLocation.fromNamespaceAndPath("colonyworks", "veridium_source_hut"),
            ResourceLocation.fromNamespaceAndPath("colonyworks", "asurine_source_hut"));

    /** Every item any source hut supplies. */
    public static Set<Item> sourceHutProducts()
    {
        // The set union removes items that several huts supply.
        final Set<Item> out = new HashSet<>();
        for (final ResourceLocation id : SOURCE_HUT_IDS) {
            out.addAll(SupplierDefinitions.suppliedBy(id, Integer.MAX_VALUE));
        }
        return out;
    }

    /** Lava self-sourcing pit, set by {@link #initLavaPit()}; null when the hut has none. */
    @Nullable protected LavaPitManager lavaPit;

    protected AbstractBuildingStoneSource(final IColony colony, final BlockPos pos)
    {
        super(colony, pos);
        // Runs from the base constructor, so an override executes before the subclass's own field
        // initialisers. The pit's enabled state is applied at once.
        initLavaPit();
        if (lavaPit != null) {
            lavaPit.setEnabled(lavaPitGateOpen());
        }
    }

    /** Construct the pit. No-op by default. */
    protected void initLavaPit()
    {
    }

    /** Minimum building level at which lava self-sourcing can unlock. */
    protected int lavaPitMinLevel()
    {
        return 1;
    }

    /**
     * The pit's enabled gate: the hut reached {@link #lavaPitMinLevel()} AND the colony has
     * unlocked the lava self-sourcing research.
     */
    protected boolean lavaPitGateOpen()
    {
        return getBuildingLevel() >= lavaPitMinLevel()
                && ResearchEffects.unlocked(getColony(), ResearchEffects.LAVA_SELF_SOURCING);
    }

    @Override
    protected void onBeforeProductionTick(final Level level, final boolean workerActive)
    {
        // Observed on every tick, even for huts without a pit.
        Milestones.observePitProduction(this);

        if (lavaPit == null) {
            return;
        }
        final boolean gate = lavaPitGateOpen();
        // Only flip the pit when the gate changed.
        if (lavaPit.isEnabled() != gate) {
            lavaPit.setEnabled(gate);
        }
        // A pit with a closed gate is never ticked.
        if (!gate) {
            return;
        }
        lavaPit.tick(level);
    }

    /** Multiblock repaired — re-bound the pit to the (possibly new) footprint and drop its cached geometry. */
    @Override
    public void onRepairComplete()
    {
        if (lavaPit != null) {
            // The bounds are reset before the cache is dropped, so the next scan uses the current
            // footprint.
            lavaPit.setScanBounds(computeBounds());
            lavaPit.setEnabled(lavaPitGateOpen());
            lavaPit.invalidateCache();
        }
    }

    /** Build level-up — re-bind the pit like a repair. */
    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel)
    {
        // The superclass runs first, so the gate and bounds are evaluated on the state it leaves.
        super.onUpgradeComplete(blueprint, newLevel);
        if (lavaPit != null) {
            lavaPit.setScanBounds(computeBounds());
            lavaPit.setEnabled(lavaPitGateOpen());
            lavaPit.invalidateCache();
        }
        invalidateBootstrap();
    }

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider)
    {
        final CompoundTag tag = super.serializeNBT(provider);
        if (lavaPit != null) {
            tag.put(NBT_LAVA_PIT, lavaPit.serializeNBT());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, @NotNull final CompoundTag tag)
    {
        super.deserializeNBT(provider, tag);
        // The pit already exists from the constructor. A missing tag leaves its defaults. Bounds
        // and gate are always recomputed rather than restored from the tag.
        if (lavaPit != null) {
            if (tag.contains(NBT_LAVA_PIT)) {
                lavaPit.deserializeNBT(tag.getCompound(NBT_LAVA_PIT));
            }
            lavaPit.setScanBounds(computeBounds());
            lavaPit.setEnabled(lavaPitGateOpen());
        }
    }

    // === Flatten fallback ===

    /** Id of the synthetic rig used while flattening is active. */
    private static final String FLATTENED_RIG_ID = "colonyworks:flattened_rig";

    /** Hut level at which the flatten rig and its recipes activate. */
    protected int flattenMinLevel()
    {
        return 3;
    }

    /** The item the flatten rig consumes; cobblestone by default. */
    protected Item flattenSource()
    {
        return Items.COBBLESTONE;
    }

    /** Source items consumed per flattened output. */
    protected int flattenRatio()
    {
        return 16;
    }

    /** Opens at {@link #flattenMinLevel()}, independent of the pit level. */
    private boolean flattenActive()
    {
        // At the default level 3 this can open before or after the pit gate, since the two are
        // checked separately.
        return getBuildingLevel() >= flattenMinLevel();
    }

    /** Use the flatten rig exactly when {@link #flattenActive()}; otherwise unchanged. */
    @Override
    protected TopologyPlan planTopology(final Level level)
    {
        // Below the flatten level, the normal topology is used unchanged.
        if (!flattenActive())
        {
            return super.planTopology(level);
        }
        final BoundingBox bounds = computeBounds();
        // A single synthetic rig spanning the whole footprint.
        final StageSource rig = new SingleRigStageSource(
            FLATTENED_RIG_ID, getPosition(), bounds);
        final FootprintSource footprint =
            visitor -> {
                // Visit every cell in the footprint volume.
                final BlockPos.MutableBlockPos cursor =
                    new BlockPos.MutableBlockPos();
                // Bounds are inclusive. The default box is 25 by 13 by 25, which is 8125 visits.
                // The same mutable cursor is passed on every call, so a visitor must copy it
                // before keeping it.
                for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                    for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                        for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                            cursor.set(x, y, z);
                            visitor.accept(cursor);
                        }
                    }
                }
            };
        return new TopologyPlan(
            Set.of(FLATTENED_RIG_ID), rig,
            new ImmediateAttachmentRackResolver(), footprint);
    }

    @Override
    protected void rebuildRecipeGraph(final Level level,
                                      final Map<String, Set<String>> machineCaps,
                                      final Set<Item> sources)
    {
        // While flattening, machineCaps and sources are ignored and only synthetic recipes are
        // built.
        if (!flattenActive())
        {
            super.rebuildRecipeGraph(level, machineCaps, sources);
            return;
        }
        final Item src = flattenSource();
        final Map<Item, RecipeBom.RecipeNode> flat = new HashMap<>();
        // Each declared sink gets one recipe: flattenRatio source items for one output. With the
        // defaults, 16 cobblestone make one sink item.
        for (final Item sink : declaredSinks())
        {
            final ResourceLocation id =
                BuiltInRegistries.ITEM.getKey(sink);
            // An unregistered item is named as stone in the recipe id.
            final String path = id == null ? "stone" : id.getPath();
            flat.put(sink, new RecipeBom.RecipeNode(
                ResourceLocation.fromNamespaceAndPath(
                    "colonyworks", "hard_flatten/" + path),
                FLATTENED_RIG_ID,
                "",
                List.of(new RecipeBom.RecipeNode.IngredientSlot(
                    List.of(src), flattenRatio())),
                1.0));
        }
        recipeManager.buildSynthetic(level, flat);
    }

    protected BoundingBox computeBounds()
    {
        final Tuple<BlockPos, BlockPos> corners = getCorners();
        // Without both corners, a box from 12 below to 12 above the hut on x and z is used,
        // spanning 8 down to 4 up.
        if (corners == null || corners.getA() == null || corners.getB() == null) {
            // No corners yet — fall back to a fixed box around the hut.
            final BlockPos a = getPosition().offset(-12, -8, -12);
            final BlockPos b = getPosition().offset(12, 4, 12);
            return BoundingBox.fromCorners(a, b);
        }
        return BoundingBox.fromCorners(corners.getA(), corners.getB());
    }
}
