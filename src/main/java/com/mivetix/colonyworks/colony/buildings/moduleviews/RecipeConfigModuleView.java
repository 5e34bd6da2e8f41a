package com.mivetix.colonyworks.colony.buildings.moduleviews;

import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.modulewindows.RecipeConfigModuleWindow;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side snapshot of a single recipe-driven module's configuration,
 * displayed by {@link RecipeConfigModuleWindow}.
 */
public class RecipeConfigModuleView extends AbstractBuildingModuleView
{
    /**
     * Stays empty until the first sync arrives.
     */
    private String moduleTypeId = "";
    private final List<ResourceLocation> assignedRecipes = new ArrayList<>();
    /**
     * Parallel to assignedRecipes: index i in both lists describes the same recipe, and
     * deserialize keeps the two lists the same length.
     */
    private final List<Item> assignedOutputs = new ArrayList<>();
    /** Pending craft input list. */
    private final List<ItemStack> pendingInputs = new ArrayList<>();
    /** Pending craft output preview. */
    private ItemStack pendingOutput = ItemStack.EMPTY;
    /** Parent Factory's world position. Null when not in a Factory. */
    @Nullable
    private BlockPos parentFactory = null;

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // The module type id is capped at 64 characters; recipe and output ids are capped at 256.
        this.moduleTypeId = buf.readUtf(64);
        assignedRecipes.clear();
        assignedOutputs.clear();
        final int count = buf.readInt();
        for (int i = 0; i < count; i++)
        {
            // Both strings are always read, even when the recipe id fails to parse, so the buffer
            // stays aligned for the next entry and the parent flag.
            final ResourceLocation r = ResourceLocation.tryParse(buf.readUtf(256));
            final ResourceLocation out = ResourceLocation.tryParse(buf.readUtf(256));
            // An entry with an unparseable recipe id is dropped as a pair, which keeps the two
            // lists the same length.
            if (r != null)
            {
                assignedRecipes.add(r);
                // An unparseable or unregistered output falls back to AIR, so each recipe still
                // gets a non-null Item at the same index.
                assignedOutputs.add(out == null ? Items.AIR
                        : BuiltInRegistries.ITEM.getOptional(out).orElse(Items.AIR));
            }
        }
        // A boolean presence flag precedes the optional position, and the position is read only
        // when the flag is set.
        final boolean hasParent = buf.readBoolean();
        this.parentFactory = hasParent ? buf.readBlockPos() : null;
        // Pending-craft state is local-only; not shipped over the wire.
    }

    /** @return Parent Factory's world position (nullable when not in a Factory). */
    @Nullable
    public BlockPos getParentFactory()
    {
        return parentFactory;
    }

    /**
     * @return the {@link BuildingModule.ModuleType} this view was synced for,
     *         or {@code null} if the id is not recognised.
     */
    @Nullable
    public BuildingModule.ModuleType getModuleType()
    {
        return BuildingModule.ModuleType.fromId(moduleTypeId);
    }

    public List<ResourceLocation> getAssignedRecipes() { return assignedRecipes; }
    public List<Item> getAssignedOutputs() { return assignedOutputs; }

    /** @return the pending craft inputs (live UI state). */
    public List<ItemStack> getPendingInputs() { return pendingInputs; }
    /** Add a pending input. Null or empty stacks are ignored. */
    public void addPendingInput(final ItemStack s)
    {
        if (s == null || s.isEmpty()) return;
        // The stack is stored by reference, so later changes to it also show up in the pending
        // list.
        pendingInputs.add(s);
    }
    /** Remove a pending input by index. No-op when out of range. */
    public void removePendingInput(final int index)
    {
        if (index < 0 || index >= pendingInputs.size()) return;
        pendingInputs.remove(index);
    }
    /** Clear all pending inputs and the preview output. */
    public void clearPending()
    {
        pendingInputs.clear();
        pendingOutput = ItemStack.EMPTY;
    }
    /** @return the cached preview output. */
    public ItemStack getPendingOutput() { return pendingOutput; }
    /** Set the cached preview output; null becomes an empty stack. */
    public void setPendingOutput(final ItemStack s)
    {
        this.pendingOutput = s == null ? ItemStack.EMPTY : s;
    }

    /**
     * @return {@code false} for {@code SEQUENCED_ASSEMBLY} modules,
     *         {@code true} otherwise (including unknown module types).
     */
    public boolean isPageVisible()
    {
        // An unknown type (null) counts as visible, so the page shows whenever the id is not
        // recognised.
        final BuildingModule.ModuleType type = getModuleType();
        return type == null || type.getModuleKind() != BuildingModule.ModuleKind.SEQUENCED_ASSEMBLY;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return new RecipeConfigModuleWindow(this);
    }

    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/crafting.png");
    }

    @Override
    @Nullable
    public Component getDesc()
    {
        return Component.translatable("com.colonyworks.gui.module.recipes");
    }
}
