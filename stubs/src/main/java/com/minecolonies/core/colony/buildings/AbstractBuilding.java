// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.AbstractBuilding): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.modules.ICraftingBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.core.colony.buildings.modules.AbstractAssignedCitizenModule;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.colony.managers.BuildingManager;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * A colony building: its modules (created from the registered {@link BuildingEntry}), tile entity, open
 * requests, and the life-cycle hooks (placement, colony tick, upgrade, destruction). Saves its state and its
 * persistent modules to NBT.
 */
public abstract class AbstractBuilding extends AbstractBuildingContainer implements IBuilding, IRequester, IRequestResolverProvider
{
    private static final String TAG_LEVEL = "level";
    private static final String TAG_PATH = "path";
    private static final String TAG_REQUESTER = "requester";
    private static final String TAG_MODULES = "modules";

    private final List<IBuildingModule> modules = new ArrayList<>();
    private final Map<TypeToken<?>, Collection<IToken<?>>> openRequests = new HashMap<>();
    private final Map<IToken<?>, ICitizenData> citizenByRequest = new HashMap<>();
    private AbstractTileEntityColonyBuilding tileEntity;
    private IToken<?> requesterId = new StandardToken(UUID.randomUUID());
    private WorkOrderType pendingWorkOrder;
    private ImmutableCollection<IRequestResolver<?>> resolvers;
    private BlockPos workOrderBuilder;

    public AbstractBuilding(@NotNull final IColony colony, final BlockPos pos)
    {
        super(colony, pos);
    }

    // ----- display -----

    public String getBuildingDisplayName()
    {
        final BuildingEntry type = getBuildingType();
        return type == null ? getSchematicName() : type.getTranslationKey();
    }

    public String getStructurePack()
    {
        return "";
    }

    public boolean canDeconstruct()
    {
        return true;
    }

    // ----- modules -----

    /** Adds a module to this building (done when the building is created from its entry). */
    public void registerModule(@NotNull final IBuildingModule module)
    {
        module.setBuilding(this);
        modules.add(module);
    }

    public List<IBuildingModule> getModules()
    {
        return modules;
    }

    /** The module made by the given producer. */
    @SuppressWarnings("unchecked")
    public <M extends IBuildingModule, V extends IBuildingModuleView> M getModule(final BuildingEntry.ModuleProducer<M, V> producer)
    {
        for (final IBuildingModule module : modules)
        {
            if (module.getProducer() == producer)
            {
                return (M) module;
            }
        }
        return null;
    }

    public <M extends IBuildingModule> List<M> getModulesByType(final Class<M> clazz)
    {
        final List<M> out = new ArrayList<>();
        for (final IBuildingModule module : modules)
        {
            if (clazz.isInstance(module))
            {
                out.add(clazz.cast(module));
            }
        }
        return out;
    }

    public <M extends IBuildingModule> M getFirstModuleOccurance(final Class<M> clazz)
    {
        for (final IBuildingModule module : modules)
        {
            if (clazz.isInstance(module))
            {
                return clazz.cast(module);
            }
        }
        return null;
    }

    public boolean hasModule(final Class<? extends IBuildingModule> clazz)
    {
        return getFirstModuleOccurance(clazz) != null;
    }

    /** The crafting module that holds the given recipe token, or null. */
    public ICraftingBuildingModule getCraftingModuleForRecipe(final IToken<?> token)
    {
        for (final AbstractCraftingBuildingModule module : getModulesByType(AbstractCraftingBuildingModule.class))
        {
            if (module.getRecipes().contains(token))
            {
                return module;
            }
        }
        return null;
    }

    /** All citizens assigned through the building's citizen modules. */
    public Set<ICitizenData> getAllAssignedCitizen()
    {
        final Set<ICitizenData> out = new LinkedHashSet<>();
        for (final AbstractAssignedCitizenModule module : getModulesByType(AbstractAssignedCitizenModule.class))
        {
            out.addAll(module.getAssignedCitizen());
        }
        return out;
    }

    // ----- tile entity and area -----

    public AbstractTileEntityColonyBuilding getTileEntity()
    {
        return tileEntity;
    }

    public void setTileEntity(final AbstractTileEntityColonyBuilding tileEntity)
    {
        this.tileEntity = tileEntity;
    }

    /** True if the position is inside the building's corners (inclusive). */
    public boolean isInBuilding(@NotNull final BlockPos pos)
    {
        final BlockPos a = getCorners().getA();
        final BlockPos b = getCorners().getB();
        return pos.getX() >= Math.min(a.getX(), b.getX()) && pos.getX() <= Math.max(a.getX(), b.getX())
                 && pos.getY() >= Math.min(a.getY(), b.getY()) && pos.getY() <= Math.max(a.getY(), b.getY())
                 && pos.getZ() >= Math.min(a.getZ(), b.getZ()) && pos.getZ() <= Math.max(a.getZ(), b.getZ());
    }

    // ----- life cycle -----

    /** Called once when the hut block is placed and the building was created. */
    public void onPlacement()
    {
    }

    /** Called every colony tick. */
    public void onColonyTick(@NotNull final IColony colony)
    {
    }

    /** Asks for the next level (a build or upgrade order); it completes through {@link #onUpgradeComplete}. */
    public void requestUpgrade(final Player player, final BlockPos builder)
    {
        // Unlike the mod, which turns an upgrade request into a work order in the colony's work
        // manager, this stub only records the order type and builder position on the building
        // until onUpgradeComplete or cancelWorkOrder clears it. Example: with a maximum of 5,
        // level 0 records BUILD, level 2 records UPGRADE, and level 5 records nothing.
        if (getBuildingLevel() < getMaxBuildingLevel())
        {
            setPendingWorkOrder(getBuildingLevel() == 0 ? WorkOrderType.BUILD : WorkOrderType.UPGRADE, builder);
        }
    }

    public void requestRepair(final BlockPos builder)
    {
        // As with upgrades, a repair only records the order type and builder here and opens no
        // work order; a building at level 0 gets no repair order.
        if (getBuildingLevel() > 0)
        {
            setPendingWorkOrder(WorkOrderType.REPAIR, builder);
        }
    }

    public void requestRemoval(final BlockPos builder)
    {
        // Removal only records a REMOVE order here, and it never reaches a work manager as the
        // mod's deconstruction request does.
        if (canDeconstruct())
        {
            setPendingWorkOrder(WorkOrderType.REMOVE, builder);
        }
    }

    /** The open work order of this building (null when none). */
    public WorkOrderType getPendingWorkOrder()
    {
        return pendingWorkOrder;
    }

    public BlockPos getWorkOrderBuilder()
    {
        return workOrderBuilder;
    }

    public void cancelWorkOrder()
    {
        setPendingWorkOrder(null, null);
    }

    private void setPendingWorkOrder(final WorkOrderType type, final BlockPos builder)
    {
        this.pendingWorkOrder = type;
        this.workOrderBuilder = builder;
        markDirty();
    }

    /** Called when the structure of a new level is finished. */
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel)
    {
        pendingWorkOrder = null;
        setBuildingLevel(newLevel);
    }

    /** Called when the building is removed. */
    public void onDestroyed()
    {
    }

    /** Removes the building from its colony. */
    public void destroy()
    {
        onDestroyed();
        if (getColony() != null && getColony().getServerBuildingManager() instanceof BuildingManager manager)
        {
            manager.removeBuilding(getPosition());
        }
    }

    // ----- requests -----

    /** Creates a request of this building in the colony's request manager and keeps it as open. */
    public <R extends IRequestable> IToken<?> createRequest(@NotNull final R requested, final boolean async)
    {
        final IRequestManager manager = getColony() == null ? null : getColony().getRequestManager();
        if (manager == null)
        {
            return null;
        }
        final IToken<?> token = manager.createRequest(this, requested);
        if (token != null)
        {
            openRequests.computeIfAbsent(TypeToken.of(requested.getClass()), k -> new ArrayList<>()).add(token);
            manager.assignRequest(token);
        }
        return token;
    }

    /** Open requests of this building by requestable type. */
    public Map<TypeToken<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType()
    {
        return openRequests;
    }

    /** The citizen a request was made for, if any. */
    public Optional<ICitizenData> getCitizenForRequest(@NotNull final IToken<?> token)
    {
        return Optional.ofNullable(citizenByRequest.get(token));
    }

    public void setCitizenForRequest(final IToken<?> token, final ICitizenData citizen)
    {
        citizenByRequest.put(token, citizen);
    }

    private void forgetRequest(final IToken<?> token)
    {
        openRequests.values().forEach(c -> c.remove(token));
        citizenByRequest.remove(token);
    }

    @Override
    public IToken<?> getId()
    {
        return requesterId;
    }

    /** The resolvers this building's crafting modules bring to the colony's request system (made once). */
    @NotNull
    @Override
    public ImmutableCollection<IRequestResolver<?>> getResolvers()
    {
        if (resolvers == null)
        {
            final ImmutableList.Builder<IRequestResolver<?>> made = ImmutableList.builder();
            for (final AbstractCraftingBuildingModule module : getModulesByType(AbstractCraftingBuildingModule.class))
            {
                made.addAll(module.createResolvers());
            }
            resolvers = made.build();
        }
        return resolvers;
    }

    @Override
    public ILocation getLocation()
    {
        return new StaticLocation(getPosition(), getColony() == null ? null : getColony().getDimension());
    }

    @Override
    public void onRequestedRequestComplete(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request)
    {
        forgetRequest(request.getId());
    }

    @Override
    public void onRequestedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request)
    {
        forgetRequest(request.getId());
    }

    @NotNull
    @Override
    public MutableComponent getRequesterDisplayName(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request)
    {
        return Component.translatable(getBuildingDisplayName());
    }

    // ----- saving -----

    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider)
    {
        final CompoundTag tag = new CompoundTag();
        tag.putInt(TAG_LEVEL, getBuildingLevel());
        tag.putString(TAG_PATH, getBlueprintPath());
        tag.putUUID(TAG_REQUESTER, (UUID) requesterId.getIdentifier());
        final ListTag list = new ListTag();
        for (final IBuildingModule module : modules)
        {
            final CompoundTag moduleTag = new CompoundTag();
            if (module instanceof IPersistentModule persistent)
            {
                persistent.serializeNBT(provider, moduleTag);
            }
            list.add(moduleTag);
        }
        tag.put(TAG_MODULES, list);
        return tag;
    }

    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, @NotNull final CompoundTag tag)
    {
        setBuildingLevel(tag.getInt(TAG_LEVEL));
        setBlueprintPath(tag.getString(TAG_PATH));
        if (tag.hasUUID(TAG_REQUESTER))
        {
            requesterId = new StandardToken(tag.getUUID(TAG_REQUESTER));
        }
        final ListTag list = tag.getList(TAG_MODULES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size() && i < modules.size(); i++)
        {
            if (modules.get(i) instanceof IPersistentModule persistent)
            {
                persistent.deserializeNBT(provider, list.getCompound(i));
            }
        }
        clearDirty();
    }
}
