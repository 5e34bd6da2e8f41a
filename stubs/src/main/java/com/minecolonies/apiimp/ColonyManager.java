// Stand-in for MineColonies (the colony manager behind IColonyManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.apiimp;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.permissions.Permissions;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.compatibility.ICompatibilityManager;
import com.minecolonies.api.crafting.IRecipeManager;
import com.minecolonies.api.crafting.IRecipeStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Plain colony manager: colonies (server) and colony views (client) per dimension, ids from 1 per dimension.
 * A colony claims the square of chunks within {@code claimRadius} chunks of its center; a new colony must be at
 * least {@code minColonyDistance} chunks away from every other center. Colonies are made by the factory set with
 * {@link #setColonyFactory}.
 */
public class ColonyManager implements IColonyManager
{
    /** Makes the colony object for a new colony. */
    @FunctionalInterface
    public interface ColonyFactory
    {
        IColony create(int id, Level world, BlockPos center, String name, String pack);
    }

    private final Map<ResourceKey<Level>, Map<Integer, IColony>> colonies = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, Map<Integer, IColonyView>> colonyViews = new LinkedHashMap<>();
    private final CompatibilityManager compatibilityManager = new CompatibilityManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private ColonyFactory colonyFactory;
    private int claimRadius = 4;
    private int minColonyDistance = 8;

    public void setColonyFactory(final ColonyFactory colonyFactory)
    {
        this.colonyFactory = colonyFactory;
    }

    public void setClaimRadius(final int chunks)
    {
        this.claimRadius = chunks;
    }

    public void setMinColonyDistance(final int chunks)
    {
        this.minColonyDistance = chunks;
    }

    /** Adds an existing colony (e.g. one that was loaded). */
    public synchronized void addColony(final IColony colony)
    {
        colonies.computeIfAbsent(colony.getDimension(), d -> new LinkedHashMap<>()).put(colony.getID(), colony);
    }

    /** Adds the client view of a colony. */
    public synchronized void addColonyView(final IColonyView view)
    {
        colonyViews.computeIfAbsent(view.getDimension(), d -> new LinkedHashMap<>()).put(view.getID(), view);
    }

    @Override
    public synchronized IColony createColony(final Level world, final BlockPos pos, final Player player, final String colonyName, final String pack)
    {
        Objects.requireNonNull(colonyFactory, "no colony factory set");
        final Map<Integer, IColony> inDim = colonies.computeIfAbsent(world.dimension(), d -> new LinkedHashMap<>());
        final int id = inDim.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        final IColony colony = colonyFactory.create(id, world, pos, colonyName, pack);
        if (player != null && colony.getPermissions() instanceof Permissions permissions)
        {
            permissions.setOwner(player.getUUID());
        }
        inDim.put(id, colony);
        return colony;
    }

    /**
     * The canDestroy flag is ignored here, and so are any buildings or files. The colony is only
     * removed from this dimension's map, which MineColonies can do along with removing the
     * colony's buildings when the flag allows it. A removed id can be handed out again by
     * createColony if it was the highest.
     */
    @Override
    public synchronized void deleteColonyByDimension(final int id, final boolean canDestroy, final ResourceKey<Level> dimension)
    {
        final Map<Integer, IColony> inDim = colonies.get(dimension);
        if (inDim != null)
        {
            inDim.remove(id);
        }
    }

    @Override
    public synchronized IColony getColonyByDimension(final int id, final ResourceKey<Level> dimension)
    {
        final Map<Integer, IColony> inDim = colonies.get(dimension);
        return inDim == null ? null : inDim.get(id);
    }

    @Override
    public IColony getColonyByPosFromWorld(final Level world, final BlockPos pos)
    {
        return claimAt(getColonies(world), pos);
    }

    @Override
    public IColony getIColony(final Level world, final BlockPos pos)
    {
        if (world.isClientSide)
        {
            return claimAt(new ArrayList<>(getColonyViews(world)), pos);
        }
        return getColonyByPosFromWorld(world, pos);
    }

    @Override
    public IColony getIColonyByOwner(final Level world, final Player owner)
    {
        return owner == null ? null : getIColonyByOwner(world, owner.getUUID());
    }

    @Override
    public IColony getIColonyByOwner(final Level world, final UUID owner)
    {
        final List<? extends IColony> candidates = world.isClientSide ? getColonyViews(world) : getColonies(world);
        for (final IColony colony : candidates)
        {
            if (colony.getPermissions() != null && Objects.equals(colony.getPermissions().getOwner(), owner))
            {
                return colony;
            }
        }
        return null;
    }

    @Override
    public IColony getClosestColony(final Level world, final BlockPos pos)
    {
        IColony best = null;
        double bestDist = Double.MAX_VALUE;
        for (final IColony colony : getColonies(world))
        {
            final double d = colony.getCenter().distSqr(pos);
            if (d < bestDist)
            {
                best = colony;
                bestDist = d;
            }
        }
        return best;
    }

    @Override
    public boolean isFarEnoughFromColonies(final Level world, final BlockPos pos)
    {
        for (final IColony colony : getColonies(world))
        {
            if (chunkDistance(colony.getCenter(), pos) < minColonyDistance)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized List<IColony> getColonies(final Level world)
    {
        final Map<Integer, IColony> inDim = colonies.get(world.dimension());
        return inDim == null ? new ArrayList<>() : new ArrayList<>(inDim.values());
    }

    @Override
    public synchronized List<IColony> getAllColonies()
    {
        final List<IColony> all = new ArrayList<>();
        colonies.values().forEach(m -> all.addAll(m.values()));
        return all;
    }

    @Override
    public synchronized List<IColonyView> getColonyViews(final Level world)
    {
        final Map<Integer, IColonyView> inDim = colonyViews.get(world.dimension());
        return inDim == null ? new ArrayList<>() : new ArrayList<>(inDim.values());
    }

    @Override
    public ICompatibilityManager getCompatibilityManager()
    {
        return compatibilityManager;
    }

    @Override
    public RecipeManager getRecipeManager()
    {
        return recipeManager;
    }

    /**
     * Claims are worked out here from a fixed square around each colony's center, and the first
     * colony in insertion order wins where squares overlap. MineColonies instead reads the
     * claiming colony stored with the chunk. With claimRadius 4, a position whose chunk is 4
     * chunks east and 3 chunks north of the center's chunk is claimed, since the distance is
     * max(4, 3) = 4.
     */
    private IColony claimAt(final List<? extends IColony> candidates, final BlockPos pos)
    {
        for (final IColony colony : candidates)
        {
            if (chunkDistance(colony.getCenter(), pos) <= claimRadius)
            {
                return colony;
            }
        }
        return null;
    }

    /** Chebyshev distance in chunks between the chunks of two positions. */
    private static int chunkDistance(final BlockPos a, final BlockPos b)
    {
        return Math.max(Math.abs((a.getX() >> 4) - (b.getX() >> 4)), Math.abs((a.getZ() >> 4) - (b.getZ() >> 4)));
    }

    /** One stack of every registered item except air. */
    public static class CompatibilityManager implements ICompatibilityManager
    {
        @Override
        public List<ItemStack> getListOfAllItems()
        {
            final List<ItemStack> all = new ArrayList<>();
            for (final Item item : BuiltInRegistries.ITEM)
            {
                final ItemStack stack = new ItemStack(item);
                if (!stack.isEmpty())
                {
                    all.add(stack);
                }
            }
            return all;
        }
    }

    /** Recipe storages by token. */
    public static class RecipeManager implements IRecipeManager
    {
        private final Map<IToken<?>, IRecipeStorage> recipes = new ConcurrentHashMap<>();

        @Override
        public Map<IToken<?>, IRecipeStorage> getRecipes()
        {
            return recipes;
        }

        /** Adds a recipe storage under its token and returns the token. */
        public IToken<?> addRecipe(final IRecipeStorage storage)
        {
            recipes.put(storage.getToken(), storage);
            return storage.getToken();
        }
    }
}
