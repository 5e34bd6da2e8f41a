package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutGenerator;
import com.mivetix.colonyworks.colony.buildings.modules.GeneratorLogModule;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Power Plant hut — keeps track of the generator huts registered to it and of
 * the racks inside its own area, and (once researched) feeds the generators'
 * Blaze Burners from their fuel barrels.
 */
public class BuildingPowerPlant extends AbstractBuilding implements ChainKitRole {

    /**
     * Logs generator registration and rejected duplicate Power Plants.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BuildingPowerPlant.class);
    private static final String TAG_GENERATORS = "generators";
    private static final String TAG_GENERATOR_ENTRY_POS = "pos";

    /**
     * Keep in step with SU_PER_SOCKET: a level past its last index gets 0 SU per socket.
     */
    private static final int MAX_LEVEL = 3;

    @Override
    public boolean expectsChainSend() {
        return false;
    }

    @Override
    public boolean expectsChainReceive() {
        return true;
    }

    /** SU contributed per generator socket, by Power Plant level.
     *  Index = building level. */
    private static final int[] SU_PER_SOCKET = { 0, 2500, 16000, 32000 };

    private static final ResourceLocation RACK_ID =
            ResourceLocation.fromNamespaceAndPath("minecolonies", "blockminecoloniesrack");

    /**
     * Persisted in NBT and free of duplicates. Insertion order sets which generator is checked,
     * fed and resolved first.
     */
    private final List<BlockPos> generatorPositions = new ArrayList<>();

    /** Positions of every MineColonies rack inside this building's corners.
     * Rescanned when empty or after the building level changes. */
    private List<BlockPos> rackPositions = Collections.emptyList();

    /** Level at the last rack scan, so a level change forces a rescan. */
    private int lastRackScanLevel = -1;

    public BuildingPowerPlant(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "power_plant_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Power Plant";
    }

    @Override
    public int getMaxBuildingLevel() {
        return MAX_LEVEL;
    }

    /**
     * Levels outside 1..3, including 0 and negatives, return 0 instead of throwing. For example,
     * level 2 gives 16000.
     */
    public static int suPerSocket(int level) {
        if (level < 1 || level >= SU_PER_SOCKET.length) return 0;
        return SU_PER_SOCKET[level];
    }

    // ===== Research gates =====

    @Override
    public void requestUpgrade(Player player, BlockPos builder) {
        // Research gate: messages the player and blocks the upgrade if not yet researched.
        if (ResearchEffects.sentUpgradeGateMessage(this, player)) return;
        super.requestUpgrade(player, builder);
    }

    // ===== Singleton enforcement =====

    @Override
    public void onPlacement() {
        super.onPlacement();
        // Only one Power Plant per colony is allowed.
        for (IBuilding other : getColony().getServerBuildingManager().getBuildings().values()) {
            // The building is skipped by identity, so only a different Power Plant triggers the
            // rejection.
            if (other == this) continue;
            if (other instanceof BuildingPowerPlant) {
                LOGGER.warn("[ColonyWorks] Rejected second Power Plant at {} — colony already has one at {}",
                        getPosition().toShortString(), other.getPosition().toShortString());
                // The newly placed building removes itself. The existing Power Plant is left
                // alone.
                destroy();
                return;
            }
        }
    }

    // ===== Generator registration =====

    /**
     * If the registered block is a {@link BlockHutGenerator} whose building is a
     * {@link BuildingGenerator}, makes this Power Plant its parent and records it.
     */
    @Override
    public void registerBlockPosition(@NotNull BlockState state, @NotNull BlockPos pos, @NotNull Level world) {
        super.registerBlockPosition(state, pos, world);
        // Any other block gets only the superclass registration.
        if (!(state.getBlock() instanceof BlockHutGenerator)) return;

        // If the block's building is not a BuildingGenerator, nothing is parented or recorded.
        IBuilding building = getColony().getServerBuildingManager().getBuilding(pos);
        if (building instanceof BuildingGenerator gen) {
            gen.setParent(this.getPosition());
            // Registering the same hut again only sets its parent again. The list keeps one entry
            // per position.
            if (!generatorPositions.contains(pos)) {
                generatorPositions.add(pos);
                LOGGER.info("[ColonyWorks] Power Plant at {} registered generator at {}",
                        this.getPosition().toShortString(), pos.toShortString());
            }
        }
    }

    /**
     * Each Power Plant level opens one generator socket, so level 2 allows 2 generators.
     */
    public int getMaxGenerators() { return getBuildingLevel(); }

    public List<BlockPos> getGeneratorPositions() {
        return Collections.unmodifiableList(generatorPositions);
    }

    public int getGeneratorCount() { return generatorPositions.size(); }

    /**
     * Maximum generator count times the per-socket SU at the Power Plant's
     * current building level.
     */
    public int getTotalSuCapacity() {
        // Level 2 gives 2 × 16000 = 32000 SU and level 3 gives 3 × 32000 = 96000. Level 0 gives 0.
        return getMaxGenerators() * suPerSocket(getBuildingLevel());
    }

    /** Sum of the SU contributions of every assigned generator. */
    public int getCurrentSuUsage() {
        // Every generator reports its contribution at the Power Plant's level, not its own.
        int level = getBuildingLevel();
        int sum = 0;
        for (BlockPos genPos : generatorPositions) {
            // Positions that no longer resolve to a generator add nothing but stay in the list.
            IBuilding b = getColony().getServerBuildingManager().getBuilding(genPos);
            if (b instanceof BuildingGenerator gen) sum += gen.getSuContribution(level);
        }
        return sum;
    }

    /**
     * Looks up the live BuildingGenerator at one of our assigned generator
     * positions. Returns null if there is no generator building there.
     */
    @Nullable
    public BuildingGenerator resolveGenerator(BlockPos genPos) {
        IBuilding building = getColony().getServerBuildingManager().getBuilding(genPos);
        return building instanceof BuildingGenerator gen ? gen : null;
    }

    /**
     * The list is unmodifiable. It stays empty until the first active server tick scans the area.
     */
    public List<BlockPos> getRackPositions() { return rackPositions; }

    /**
     * Returns the assigned generator whose burner positions contain
     * {@code burnerPos}, or null if none does.
     */
    @Nullable
    public BuildingGenerator resolveGeneratorForBurner(BlockPos burnerPos) {
        // The first match in registration order wins if a burner position is listed by several
        // generators.
        for (BlockPos genPos : generatorPositions) {
            BuildingGenerator gen = resolveGenerator(genPos);
            if (gen == null) continue;
            if (gen.getBurnerPositions().contains(burnerPos)) return gen;
        }
        return null;
    }

    /**
     * Server-side tick while a worker is active: rescans racks when needed,
     * lets each generator scan its machines and records a production sample.
     */
    public void serverTick(Level level, boolean workerActive) {
        // Nothing happens on the client, with no level or with no active worker. Racks are not
        // rescanned and no samples are recorded.
        if (level == null || level.isClientSide() || !workerActive) return;

        // A rescan runs when nothing is cached or the level changed. If a scan finds no racks, the
        // list stays empty and the next active tick scans again.
        if (rackPositions.isEmpty() || lastRackScanLevel != getBuildingLevel()) {
            rescanRacks(level);
            lastRackScanLevel = getBuildingLevel();
        }

        for (BlockPos genPos : generatorPositions) {
            BuildingGenerator gen = resolveGenerator(genPos);
            if (gen == null) continue;
            // Generators that no longer resolve are skipped but stay registered.
            gen.scanMachinesIfDue(level);
            GeneratorLogModule log = gen.getLog();
            if (log != null) log.recordProductionSample(gen.isProducing(level));
        }
    }

    /**
     * Colony tick. Once bulk fueling is researched, walks every generator's
     * fuel barrels and tries to feed each of its Blaze Burners one item.
     */
    @Override
    public void onColonyTick(@NotNull IColony colony) {
        super.onColonyTick(colony);
        // Fueling is gated on research; colonies without it leave their burners alone.
        if (!ResearchEffects.unlocked(colony, ResearchEffects.BULK_FUELING)) return;
        Level level = colony.getWorld();
        // Block states and item handlers are only touched on the server.
        if (level == null || level.isClientSide()) return;

        for (BlockPos genPos : generatorPositions) {
            BuildingGenerator gen = resolveGenerator(genPos);
            if (gen == null) continue;
            List<BlockPos> barrels = gen.getFuelBarrelPositions(level);
            // A generator without fuel barrels has nothing to feed its burners from.
            if (barrels.isEmpty()) continue;
            for (BlockPos burnerPos : gen.getBurnerPositions()) {
                BlockState state = level.getBlockState(burnerPos);
                // Any position whose block lacks the Blaze Burner heat property is skipped.
                if (!state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) continue;
                feedBurnerFromBarrels(level, gen, state, burnerPos, barrels);
            }
        }
    }

    /**
     * Inserts at most one item from the barrels into the Blaze Burner. Any
     * byproduct of the insert goes back into the barrel it came from.
     */
    private void feedBurnerFromBarrels(Level level, BuildingGenerator gen, BlockState state,
                                       BlockPos burnerPos, List<BlockPos> barrels) {
        // Barrels are tried in list order and slots in index order. The first accepted item ends
        // the call, so each burner gets at most one item per colony tick.
        for (BlockPos barrel : barrels) {
            IItemHandler src = level.getCapability(Capabilities.ItemHandler.BLOCK, barrel, null);
            // Barrels that expose no item handler are skipped.
            if (src == null) continue;
            for (int slot = 0; slot < src.getSlots(); slot++) {
                ItemStack inSlot = src.getStackInSlot(slot);
                if (inSlot.isEmpty()) continue;
                // Simulate first so only an item the burner accepts is pulled out.
                InteractionResultHolder<ItemStack> result =
                        BlazeBurnerBlock.tryInsert(state, level, burnerPos, inSlot.copyWithCount(1), true, false, true);
                if (!result.getResult().consumesAction()) continue;
                // Extraction happens only after the simulated insert succeeded. If it still yields
                // nothing, the next slot is tried.
                ItemStack extracted = src.extractItem(slot, 1, false);
                if (extracted.isEmpty()) continue;
                InteractionResultHolder<ItemStack> result2 =
                        BlazeBurnerBlock.tryInsert(state, level, burnerPos, extracted, false, false, false);
                if (!result2.getResult().consumesAction()) {
                    // Rejected after all; put the item back so it isn't lost.
                    ItemHandlerHelper.insertItemStacked(src, extracted, false);
                    continue;
                }
                // Whatever the insert hands back goes into the same barrel the fuel came from.
                ItemStack byproduct = result2.getObject();
                if (byproduct != null && !byproduct.isEmpty()) {
                    ItemHandlerHelper.insertItemStacked(src, byproduct, false);
                }
                GeneratorLogModule log = gen.getLog();
                // Counts one delivered item, stamped with the current game time.
                if (log != null) log.recordFuelDelivered(1, level.getGameTime());
                return;
            }
        }
    }

    /**
     * Scan bounds = this building's corners, or null if they aren't known.
     */
    @Nullable
    private BoundingBox computeScanBounds() {
        Tuple<BlockPos, BlockPos> corners = getCorners();
        // Missing corners make the rescan store an empty rack list.
        if (corners == null || corners.getA() == null || corners.getB() == null) return null;
        return BoundingBox.fromCorners(corners.getA(), corners.getB());
    }

    private void rescanRacks(Level level) {
        Block rackBlock = BuiltInRegistries.BLOCK.get(RACK_ID);
        BoundingBox bounds = computeScanBounds();
        // An unregistered rack block or unknown corners leave the list empty.
        if (rackBlock == null || bounds == null) {
            rackPositions = Collections.emptyList();
            return;
        }

        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // All three axes are inclusive. A 10×5×10 box visits 500 positions.
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    cursor.set(x, y, z);
                    // The cursor is reused, so each match is stored as an immutable copy.
                    if (level.getBlockState(cursor).is(rackBlock)) found.add(cursor.immutable());
                }
            }
        }
        // getRackPositions hands out this list, and callers cannot modify it.
        this.rackPositions = List.copyOf(found);
    }

    // ===== NBT =====

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // Cleared first so loading twice doesn't duplicate entries. Racks are not persisted and
        // are found again by scanning.
        generatorPositions.clear();

        ListTag list = compound.getList(TAG_GENERATORS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries without a readable position are dropped.
            NbtUtils.readBlockPos(list.getCompound(i), TAG_GENERATOR_ENTRY_POS)
                    .ifPresent(generatorPositions::add);
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        ListTag list = new ListTag();
        for (BlockPos pos : generatorPositions) {
            CompoundTag entry = new CompoundTag();
            // Each position sits under "pos" in its own compound, matching what deserializeNBT
            // reads.
            entry.put(TAG_GENERATOR_ENTRY_POS, NbtUtils.writeBlockPos(pos));
            list.add(entry);
        }
        compound.put(TAG_GENERATORS, list);
        return compound;
    }

    @Override
    public void onDestroyed() {
        // Destroy every generator building we own.
        Level world = getColony().getWorld();
        // Without a world, owned generators are left standing.
        if (world != null) {
            for (BlockPos genPos : generatorPositions) {
                IBuilding gen = getColony().getServerBuildingManager().getBuilding(genPos);
                if (gen != null) gen.destroy();
            }
        }
        // The superclass teardown runs only after the generators are destroyed.
        super.onDestroyed();
    }
}
