package com.mivetix.colonyworks.colony.buildings.modules;

import com.mivetix.colonyworks.colony.buildings.BuildingFactory;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * The Factory Overview tab's module list.
 *
 * <p>Surfaces the {@linkplain com.mivetix.colonyworks.colony.buildings.BuildingFactory Factory's}
 * module positions as the configured module types. The available list comes from the module-type
 * registry, filtered by what the colony has unlocked.
 */
public class FactoryModulesModule extends AbstractBuildingModule implements IPersistentModule {

    /**
     * Adding is allowed only on a Factory below its module capacity; any other building type
     * always answers false.
     */
    public boolean canAddModule() {
        return building instanceof BuildingFactory factory && factory.getModuleCount() < factory.getMaxModules();
    }

    /** The module types currently attached to this Factory (for the configured column). */
    public List<BuildingModule.ModuleType> getConfiguredModuleTypes() {
        if (!(building instanceof BuildingFactory factory)) return List.of();
        List<BuildingModule.ModuleType> out = new ArrayList<>();
        // Positions whose building is missing, isn't a BuildingModule, or has no type are skipped,
        // so this list can be shorter than the position list.
        for (BlockPos pos : factory.getModulePositions()) {
            IBuilding child = factory.getColony().getServerBuildingManager().getBuilding(pos);
            if (child instanceof BuildingModule bm && bm.getModuleType() != null) {
                out.add(bm.getModuleType());
            }
        }
        // The result is an unmodifiable copy, so callers can't alter the Factory's view of its
        // modules through it.
        return List.copyOf(out);
    }

    /** The module types available to attach, filtered by what the colony has unlocked. */
    public List<BuildingModule.ModuleType> getAvailableModuleTypes() {
        if (building instanceof BuildingFactory factory) {
            return Arrays.stream(BuildingModule.ModuleType.values())
                    .filter(t -> t.isUnlocked(factory.getColony()))
                    .toList();
        }
        // Without a Factory there is no colony to check, so every type is offered unfiltered.
        return List.of(BuildingModule.ModuleType.values());
    }

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf) {
        // Module count and capacity first, then the configured module names.
        BuildingFactory factory = building instanceof BuildingFactory f ? f : null;
        // A non-Factory building still writes the full layout (count, capacity, zero names), so
        // the view reads the same fields either way.
        if (factory == null) { buf.writeInt(0); buf.writeInt(0); buf.writeInt(0); return; }
        buf.writeInt(factory.getModuleCount());
        buf.writeInt(factory.getMaxModules());
        List<BuildingModule.ModuleType> configured = getConfiguredModuleTypes();
        buf.writeInt(configured.size());
        // writeUtf fails the write if a display name is longer than the 128-character cap.
        for (BuildingModule.ModuleType t : configured) buf.writeUtf(t.getDisplayName(), 128);
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) {
        // Configured modules live on the Factory building; nothing to persist on the module.
    }

    @Override
    public void serializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) {}
}
