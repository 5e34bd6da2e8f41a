/*
 * Places blueprint blocks tagged as gravel or ballast noise, topsoil and short grass by turning
 * each into a fixed concrete block chosen from a hash of its position. getRequiredItems and handle
 * each recompute that choice from the position alone and share no state, so the items requested
 * match the block that gets set. Topsoil either stays or becomes a gravel-noise member, depending
 * on a keep-grass roll for its cell. Grass above a cell follows the roll of the cell beneath it.
 * doesWorldStateMatchBlueprintState accepts any member of the relevant tag, not only the hashed
 * pick.
 */
package com.mivetix.colonyworks.colony.blueprint;

import com.mivetix.colonyworks.config.CwConfig;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GravelNoisePlacementHandler implements IPlacementHandler
{
    public static final TagKey<Block> GRAVEL_NOISE    = TagKey.create(
        Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("colonyworks", "gravel_noise"));
    public static final TagKey<Block> BALLAST_NOISE   = TagKey.create(
        Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("colonyworks", "ballast_noise"));
    /**
     * XORed into the position before hashing, so the keep-grass roll is decorrelated from the pool
     * pick, which hashes the raw position.
     */
    private static final long         GRASS_SALT = 0x517CC1B727220A95L;

    @Override
    public boolean canHandle(final Level world, final BlockPos pos, final BlockState blockState)
    {
        // Short grass is claimed only when isCandidateGrass holds for the block beneath it; other
        // grass is left to other handlers.
        return blockState.is(GRAVEL_NOISE) || blockState.is(BALLAST_NOISE)
            || blockState.is(ModBlocks.TOPSOIL.get()) || (blockState.is(Blocks.SHORT_GRASS) && isCandidateGrass(world, pos));
    }

    @Override
    public List<ItemStack> getRequiredItems(final Level world, final BlockPos pos, final BlockState blockState,
        @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext placementContext)
    {
        if (blockState.is(ModBlocks.TOPSOIL.get())) {
            // Topsoil either stays or rolls a gravel-noise member per cell; demand only the
            // block this cell will actually be built as.
            return List.of(keepGrass(pos) ? new ItemStack(ModBlocks.TOPSOIL.get())
                                          : new ItemStack(pickFromPool(pos, GRAVEL_NOISE, blockState).getBlock()));
        }
        if (blockState.is(Blocks.SHORT_GRASS)) {
            // Grass needs an item only when the cell below keeps grass; otherwise nothing is
            // requested, because handle clears the cell instead.
            return keepGrass(pos.below()) ? List.of(new ItemStack(Items.SHORT_GRASS)) : List.of();
        }
        return List.of(new ItemStack(pick(pos, blockState).getBlock()));
    }

    @Override
    public IPlacementHandler.ActionProcessingResult handle(final Level world, final BlockPos pos, final BlockState blockState,
        @Nullable final CompoundTag tileEntityData, @NotNull final IPlacementContext placementContext)
    {
        if (blockState.is(ModBlocks.TOPSOIL.get())) {
            // The roll uses the topsoil's own position, which is the same anchor the grass above
            // it checks through pos.below().
            world.setBlock(pos, keepGrass(pos) ? blockState : pickFromPool(pos, GRAVEL_NOISE, blockState), Block.UPDATE_ALL);
        } else if (blockState.is(Blocks.SHORT_GRASS)) {
            // Grass is placed only if the roll keeps it and the block actually below is in the
            // dirt tag. Otherwise the cell is cleared to air, and the write is skipped when it is
            // already air.
            if (keepGrass(pos.below()) && world.getBlockState(pos.below()).is(BlockTags.DIRT)) {
                world.setBlock(pos, blockState, Block.UPDATE_ALL);
            } else if (!world.getBlockState(pos).isAir()) {
                world.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        } else {
            world.setBlock(pos, pick(pos, blockState), Block.UPDATE_ALL);
        }
        return IPlacementHandler.ActionProcessingResult.SUCCESS;
    }

    @Override
    public boolean doesWorldStateMatchBlueprintState(final BlockState worldState,
        final BlockState blueprintState, @Nullable final Tuple<BlockEntity, CompoundTag> blockEntityData,
        @NotNull final IPlacementContext placementContext)
    {
        if (blueprintState.is(ModBlocks.TOPSOIL.get())) {
            // A topsoil cell counts as built when it holds either topsoil or any gravel-noise
            // member, since handle may place either one.
            return worldState.is(ModBlocks.TOPSOIL.get()) || worldState.is(GRAVEL_NOISE);
        }
        if (blueprintState.is(Blocks.SHORT_GRASS)) {
            return worldState.is(Blocks.SHORT_GRASS);
        }
        final TagKey<Block> pool = poolOf(blueprintState);
        // Any state outside both pools yields a null pool and therefore no match.
        return pool != null && worldState.is(pool);
    }

    /**
     * Grass is handled here when it stands on topsoil, or on gravel noise whose keep-grass roll
     * came out negative.
     */
    private static boolean isCandidateGrass(final Level world, final BlockPos pos)
    {
        final BlockState below = world.getBlockState(pos.below());
        // Grass on gravel noise is claimed only when that cell's roll came out negative.
        return below.is(ModBlocks.TOPSOIL.get())
            || (below.is(GRAVEL_NOISE) && !keepGrass(pos.below()));
    }

    /**
     * Deterministic per block-position keep-grass roll, seeded on the cell the grass would
     * stand on. Both {@link #getRequiredItems} and {@link #handle} evaluate it independently
     * and must agree — hence the position hash, not shared RNG state.
     */
    private static boolean keepGrass(final BlockPos anchorPos)
    {
        final double rate = CwConfig.SERVER.grassKeepRate.get();
        final int h = mix(anchorPos.asLong() ^ GRASS_SALT);
        // Bits 8 to 31 of the hash are divided by 2^24, giving u in [0, 1). For example, those
        // bits equal to 0x800000 give u = 0.5, which is kept when the rate is above 0.5. A rate of
        // 0 never keeps grass and a rate of 1 always does.
        final double u = ((h >>> 8) & 0xFFFFFF) / (double) (1 << 24);
        return u < rate;
    }

    @Nullable
    private static TagKey<Block> poolOf(final BlockState blueprintState)
    {
        // Ballast is checked first, so a state in both tags uses the ballast pool.
        if (blueprintState.is(BALLAST_NOISE)) {
            return BALLAST_NOISE;
        }
        if (blueprintState.is(GRAVEL_NOISE)) {
            return GRAVEL_NOISE;
        }
        return null;
    }

    /**
     * Pick a member of {@code blueprintState}'s tag pool deterministically by block position:
     * each cell builds as a fixed specific block so the site is what the materials page quoted.
     */
    private static BlockState pick(final BlockPos pos, final BlockState blueprintState)
    {
        final TagKey<Block> pool = poolOf(blueprintState);
        if (pool == null) {
            return blueprintState;
        }
        return pickFromPool(pos, pool, blueprintState);
    }

    /** Position-hash pick from an arbitrary block tag pool — falls back to {@code fallback} if empty. */
    private static BlockState pickFromPool(final BlockPos pos, final TagKey<Block> pool, final BlockState fallback)
    {
        final Optional<HolderSet.Named<Block>> members = BuiltInRegistries.BLOCK.getTag(pool);
        // An unbound or empty tag returns the fallback unchanged; for topsoil, that means the
        // topsoil state itself.
        if (members.isEmpty() || members.get().size() == 0) {
            return fallback;
        }
        final int size = members.get().size();
        // floorMod keeps the index in [0, size) even when mix returns a negative int. For example,
        // mix = -7 with size 3 gives index 2. The choice depends on the tag's member order.
        final Holder<Block> chosen = members.get().get(Math.floorMod(mix(pos.asLong()), size));
        return chosen.value().defaultBlockState();
    }

    /** splitmix64-style finaliser — cheap avalanche so adjacent positions pick different members. */
    private static int mix(long z)
    {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        // The final truncation to int keeps only the low 32 bits of the mixed value.
        return (int) (z ^ (z >>> 31));
    }
}
