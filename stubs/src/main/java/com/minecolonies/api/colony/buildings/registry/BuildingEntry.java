// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.registry.BuildingEntry): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.registry;

import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry entry of a building type: its hut block, the producers of the building and of its client view, and the
 * module producers every building of this type gets.
 */
public class BuildingEntry
{
    private final ResourceLocation registryName;
    private final AbstractBlockHut<?> buildingBlock;
    private final BiFunction<IColony, BlockPos, IBuilding> buildingProducer;
    private final Supplier<BiFunction<IColonyView, BlockPos, IBuildingView>> buildingViewProducer;
    private final List<ModuleProducer<?, ?>> moduleProducers;

    protected BuildingEntry(
        final ResourceLocation registryName,
        final AbstractBlockHut<?> buildingBlock,
        final BiFunction<IColony, BlockPos, IBuilding> buildingProducer,
        final Supplier<BiFunction<IColonyView, BlockPos, IBuildingView>> buildingViewProducer,
        final List<ModuleProducer<?, ?>> moduleProducers)
    {
        this.registryName = registryName;
        this.buildingBlock = buildingBlock;
        this.buildingProducer = buildingProducer;
        this.buildingViewProducer = buildingViewProducer;
        this.moduleProducers = List.copyOf(moduleProducers);
    }

    public ResourceLocation getRegistryName()
    {
        return registryName;
    }

    public AbstractBlockHut<?> getBuildingBlock()
    {
        return buildingBlock;
    }

    /** The translation key of the building's name: the hut block's. */
    public String getTranslationKey()
    {
        return buildingBlock != null ? buildingBlock.getDescriptionId()
                 : "com." + registryName.getNamespace() + ".building." + registryName.getPath();
    }

    public BiFunction<IColony, BlockPos, IBuilding> getBuildingProducer()
    {
        return buildingProducer;
    }

    public Supplier<BiFunction<IColonyView, BlockPos, IBuildingView>> getBuildingViewProducer()
    {
        return buildingViewProducer;
    }

    public List<ModuleProducer<?, ?>> getModuleProducers()
    {
        return moduleProducers;
    }

    /** Creates the building at {@code position} of {@code colony} with one fresh module per server-side producer. */
    public IBuilding produceBuilding(final BlockPos position, final IColony colony)
    {
        final IBuilding building = buildingProducer.apply(colony, position);
        building.setBuildingType(this);
        for (final ModuleProducer<?, ?> producer : moduleProducers)
        {
            if (producer.hasServerModule())
            {
                final IBuildingModule module = producer.getModuleProducer().get();
                module.setProducer(producer);
                module.setBuilding(building);
                building.registerModule(module);
            }
        }
        return building;
    }

    /** Creates the client view of the building at {@code position} with one fresh view per module producer that has one. */
    public IBuildingView produceBuildingView(final BlockPos position, final IColonyView colony)
    {
        final IBuildingView view = buildingViewProducer.get().apply(colony, position);
        view.setBuildingType(this);
        for (final ModuleProducer<?, ?> producer : moduleProducers)
        {
            if (producer.hasView())
            {
                final IBuildingModuleView moduleView = producer.getViewProducer().get().get();
                moduleView.setBuildingView(view);
                view.registerModuleView(moduleView);
            }
        }
        return view;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof BuildingEntry other && Objects.equals(registryName, other.registryName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(registryName);
    }

    @Override
    public String toString()
    {
        return "BuildingEntry{" + registryName + "}";
    }

    /** Produces one module (server side) and its view (client side) for each building of a type. */
    public static class ModuleProducer<MODULECLASS extends IBuildingModule, VIEWCLASS extends IBuildingModuleView>
    {
        private static int nextRuntimeId = 0;

        /** The module's key, unique within a building. */
        public final String key;
        private final Supplier<MODULECLASS> moduleProducer;
        private final Supplier<Supplier<VIEWCLASS>> viewProducer;
        private final int runtimeID;

        public ModuleProducer(final String key, final Supplier<MODULECLASS> moduleProducer, final Supplier<Supplier<VIEWCLASS>> viewProducer)
        {
            this.key = key;
            this.moduleProducer = moduleProducer;
            this.viewProducer = viewProducer;
            synchronized (ModuleProducer.class)
            {
                this.runtimeID = nextRuntimeId++;
            }
        }

        public String getKey()
        {
            return key;
        }

        public int getRuntimeID()
        {
            return runtimeID;
        }

        public boolean hasServerModule()
        {
            return moduleProducer != null;
        }

        public boolean hasView()
        {
            return viewProducer != null;
        }

        public Supplier<MODULECLASS> getModuleProducer()
        {
            return moduleProducer;
        }

        public Supplier<Supplier<VIEWCLASS>> getViewProducer()
        {
            return viewProducer;
        }
    }

    /** Builds a {@link BuildingEntry}. */
    public static class Builder
    {
        private ResourceLocation registryName;
        private AbstractBlockHut<?> buildingBlock;
        private BiFunction<IColony, BlockPos, IBuilding> buildingProducer;
        private Supplier<BiFunction<IColonyView, BlockPos, IBuildingView>> buildingViewProducer;
        private final List<ModuleProducer<?, ?>> moduleProducers = new ArrayList<>();

        public Builder()
        {
        }

        public Builder setBuildingBlock(final AbstractBlockHut<?> buildingBlock)
        {
            this.buildingBlock = buildingBlock;
            return this;
        }

        public Builder setBuildingProducer(final BiFunction<IColony, BlockPos, IBuilding> buildingProducer)
        {
            this.buildingProducer = buildingProducer;
            return this;
        }

        public Builder setBuildingViewProducer(final Supplier<BiFunction<IColonyView, BlockPos, IBuildingView>> buildingViewProducer)
        {
            this.buildingViewProducer = buildingViewProducer;
            return this;
        }

        public Builder setRegistryName(final ResourceLocation registryName)
        {
            this.registryName = registryName;
            return this;
        }

        public Builder addBuildingModuleProducer(final ModuleProducer<?, ?> moduleProducer)
        {
            this.moduleProducers.add(moduleProducer);
            return this;
        }

        public BuildingEntry createBuildingEntry()
        {
            Objects.requireNonNull(registryName, "registryName");
            Objects.requireNonNull(buildingBlock, "buildingBlock");
            Objects.requireNonNull(buildingProducer, "buildingProducer");
            Objects.requireNonNull(buildingViewProducer, "buildingViewProducer");
            return new BuildingEntry(registryName, buildingBlock, buildingProducer, buildingViewProducer, moduleProducers);
        }
    }
}
