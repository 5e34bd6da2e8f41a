package com.mivetix.colonyworks.colony.ai;

import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.mivetix.colonyworks.colony.buildings.modules.GeneratorLogModule;
import com.mivetix.colonyworks.colony.interaction.CarryStuckAlert;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fuel-feeding carry policy: an {@link CarryContext} for {@link BuildingPowerPlant}s.
 *
 * <p>The unit of work is a <b>hungry-burner feed</b>: any Blaze Burner of the plant's generators
 * that would accept an item from the racks. The handler mints {@link CarryTask}s from the racks
 * to the nearest such burner, and {@link #continueCarry} re-targets the next one while fuel
 * remains in hand.
 *
 * <p>(Also hosts the barrel top-off fallback: with {@link ResearchEffects#BULK_FUELING} unlocked,
 * when no burner needs feeding and a generator's fuel barrel runs low, the stoker restocks the
 * <em>barrel</em> with coal from the racks.)
 */
final class StokerCarryContext implements CarryContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(StokerCarryContext.class);
    /**
     * Read once when the class loads, so the system property must be set at JVM start; setting it
     * later changes nothing.
     */
    private static final boolean TRACE = Boolean.getBoolean("colonyworks.stoker.trace");
    /** How full a generator's fuel barrel should be kept: what we stock it to, and the low-water mark that triggers a top-off. */
    private static final int BARREL_TARGET = 64;
    /**
     * 32 with the target of 64. A barrel holding 20 coal gets a top-off of 64 - 20 = 44, and one
     * holding 32 or more is left alone.
     */
    private static final int BARREL_REFILL_AT = BARREL_TARGET / 2;
    /**
     * Items delivered to one burner per drop: the first insert is followed by top-up inserts
     * until this many items went in (see {@link #dropInto}).
     */
    private static final int FULL_FEED_ITEMS = 6;

    private final BuildingPowerPlant plant;
    /** Items actually loaded into burners this drop — credited to the power log on completion. */
    private int fedThisDrop = 0;

    StokerCarryContext(BuildingPowerPlant plant) {
        this.plant = plant;
    }

    @Override
    public Optional<CarryTask> nextCarryTask(Level level) {
        List<BlockPos> racks = plant.getRackPositions();
        if (racks.isEmpty()) {
            if (TRACE) LOGGER.debug("[StokerTrace] no racks on plant at {}", plant.getPosition());
            return Optional.empty();
        }

        for (BlockPos rack : racks) {
            IItemHandler src = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
            if (src == null) continue;
            // Racks and slots are scanned in order. The first non-empty stack that some burner
            // accepts wins, even if a later slot would feed more burners.
            for (int slot = 0; slot < src.getSlots(); slot++) {
                ItemStack inSlot = src.getStackInSlot(slot);
                if (inSlot.isEmpty()) continue;
                List<BlockPos> hungry = hungryBurnersAccepting(level, inSlot);
                if (hungry.isEmpty()) continue;
                // Start at the burner nearest the rack; continueCarry re-targets the rest. The
                // quantity covers a full feed for every hungry burner.
                BlockPos dest = nearestTo(rack, hungry);
                if (TRACE) LOGGER.debug("[StokerTrace] feed minted: {} ×{} rack {} → burner {} ({} hungry burner(s))",
                        inSlot.getItem(), hungry.size() * FULL_FEED_ITEMS, rack, dest, hungry.size());
                // The quantity covers every accepting burner, not just the first target. For
                // example, 3 hungry burners give 3 × 6 = 18 items.
                return Optional.of(new CarryTask(rack, dest, inSlot.getItem(),
                        hungry.size() * FULL_FEED_ITEMS, CarryTask.Kind.FEED_INPUT));
            }
        }

        // Nothing hungry to feed — top up a running-low fuel barrel, if the research allows it.
        return nextBarrelTopOff(level, racks);
    }

    /**
     * Keeps delivering while fuel remains in hand, re-targeted to the next hungry burner (see
     * {@link #nextCarryTask}). Only chains onto a <em>feed</em> leg that ended at a burner, so a
     * barrel top-off or an emptied hand stops the chain.
     */
    @Override
    public Optional<CarryTask> continueCarry(Level level, CarryTask completed, int remaining) {
        // Barrel top-offs also use FEED_INPUT, so this kind check alone lets them through. The
        // item-handler check below is what stops them.
        if (completed.kind() != CarryTask.Kind.FEED_INPUT || remaining <= 0) return Optional.empty();
        // Only re-feed after a burner drop — a target with an item handler was a barrel.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, completed.to(), null) != null) return Optional.empty();
        List<BlockPos> hungry = hungryBurnersAccepting(level, new ItemStack(completed.item()));
        if (hungry.isEmpty()) return Optional.empty();
        // The next leg starts at the burner just fed and carries what is left in hand as its
        // quantity.
        return Optional.of(new CarryTask(completed.to(), nearestTo(completed.to(), hungry),
                completed.item(), remaining, CarryTask.Kind.FEED_INPUT));
    }

    /**
     * The generators' Blaze Burners that would accept {@code candidate} right now. Only blocks
     * with a heat level that pass a simulated {@link BlazeBurnerBlock#tryInsert} count.
     */
    private List<BlockPos> hungryBurnersAccepting(Level level, ItemStack candidate) {
        List<BlockPos> hungry = new ArrayList<>();
        for (BlockPos genPos : plant.getGeneratorPositions()) {
            BuildingGenerator gen = plant.resolveGenerator(genPos);
            if (gen == null) continue;
            for (BlockPos burner : gen.getBurnerPositions()) {
                BlockState state = level.getBlockState(burner);
                // Skips positions that no longer hold a block with a heat level, such as a burner
                // that was broken or replaced.
                if (!state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) continue;
                if (!burnerAccepts(level, state, burner, candidate)) continue;
                hungry.add(burner);
            }
        }
        return hungry;
    }

    /** Nearest of {@code candidates} to {@code origin}. */
    private static BlockPos nearestTo(BlockPos origin, List<BlockPos> candidates) {
        // Callers must pass a non-empty list, because get(0) throws on an empty one. Ties keep the
        // earliest candidate, since only a strictly smaller distance replaces it.
        BlockPos best = candidates.get(0);
        double bestDist = origin.distSqr(best);
        for (BlockPos candidate : candidates) {
            double dist = origin.distSqr(candidate);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Bulk-fueling fallback: a generator fuel barrel that has run low gets topped up from the
     * racks. Only runs with {@link ResearchEffects#BULK_FUELING} unlocked. Returns a coal carry
     * capped to the barrel's headroom, or empty if every barrel is stocked, the research isn't
     * unlocked, or the racks hold no coal.
     */
    private Optional<CarryTask> nextBarrelTopOff(Level level, List<BlockPos> racks) {
        // This is checked before any barrel is scanned, so without the research no barrel is ever
        // counted.
        if (!ResearchEffects.unlocked(plant.getColony(), ResearchEffects.BULK_FUELING)) return Optional.empty();
        for (BlockPos genPos : plant.getGeneratorPositions()) {
            BuildingGenerator gen = plant.resolveGenerator(genPos);
            if (gen == null) continue;
            for (BlockPos barrel : gen.getFuelBarrelPositions(level)) {
                IItemHandler dst = level.getCapability(Capabilities.ItemHandler.BLOCK, barrel, null);
                if (dst == null) continue;
                int stocked = countCoals(dst);
                if (stocked >= BARREL_REFILL_AT) continue; // healthy
                for (BlockPos rack : racks) {
                    IItemHandler src = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
                    if (src == null) continue;
                    for (int slot = 0; slot < src.getSlots(); slot++) {
                        ItemStack inSlot = src.getStackInSlot(slot);
                        // Only items in the coals tag count. The first coal stack found is used,
                        // whichever barrel asked for it.
                        if (inSlot.isEmpty() || !inSlot.is(ItemTags.COALS)) continue;
                        if (TRACE) LOGGER.debug("[StokerTrace] barrel top-off minted: {} ×{} rack {} → barrel {} (stocked {}/{})",
                                inSlot.getItem(), BARREL_TARGET - stocked, rack, barrel, stocked, BARREL_TARGET);
                        return Optional.of(new CarryTask(rack, barrel, inSlot.getItem(),
                                BARREL_TARGET - stocked, CarryTask.Kind.FEED_INPUT));
                    }
                }
                // Reached only after every rack slot was scanned without finding coal; the search
                // then moves on to the next barrel.
                if (TRACE) LOGGER.debug("[StokerTrace] barrel {} at {}/{} but no coal in plant racks", barrel, stocked, BARREL_TARGET);
            }
        }
        return Optional.empty();
    }

    /** Total coal items in a fuel barrel (stack sizes summed). */
    private static int countCoals(IItemHandler handler) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            // Empty and non-coal stacks add nothing, so a barrel full of other items still reads
            // as low.
            if (inSlot.is(ItemTags.COALS)) count += inSlot.getCount();
        }
        return count;
    }

    /** Simulated burner insert of a single item — true only if the fuel would really load. */
    private static boolean burnerAccepts(Level level, BlockState state, BlockPos burner, ItemStack candidate) {
        // A single item is offered because a burner takes one item per insert. The final true
        // makes this a simulation, so nothing is consumed.
        return BlazeBurnerBlock.tryInsert(state, level, burner, candidate.copyWithCount(1), true, false, true)
                .getResult().consumesAction();
    }

    @Override
    public ItemStack dropInto(Level level, BlockPos pos, ItemStack carried) {
        if (carried.isEmpty()) return carried;
        // A fuel barrel is a plain item container — stock it directly and return the leftover.
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler != null) {
            // This is a real insert; whatever the barrel can't take stays in hand.
            ItemStack leftover = ItemHandlerHelper.insertItemStacked(handler, carried, false);
            if (TRACE) LOGGER.debug("[StokerTrace] barrel {} stocked, {} left in hand", pos, leftover.getCount());
            return leftover;
        }
        BlockState state = level.getBlockState(pos);
        // A burner insert takes one item at a time, so start with a normal insert and follow up
        // with top-up inserts until FULL_FEED_ITEMS went in, the hand empties, or the burner refuses.
        InteractionResultHolder<ItemStack> result = BlazeBurnerBlock.tryInsert(state, level, pos, carried, false, false, false);
        // On refusal the counter is untouched and the hand keeps every item.
        if (!result.getResult().consumesAction()) {
            // Refused on the first insert — the whole stack stays in hand.
            if (TRACE) LOGGER.debug("[StokerTrace] burner {} refused {} — cold or already fed", pos, carried.getItem());
            return carried;
        }
        fedThisDrop++;
        // Anything the insert hands back goes to the racks rather than being dropped.
        stashByproduct(level, result);
        // Stops at the first refusal, when the hand empties, or when the running count reaches 6.
        // The count includes earlier drops in the same task.
        while (fedThisDrop < FULL_FEED_ITEMS && !carried.isEmpty()) {
            InteractionResultHolder<ItemStack> topUp = BlazeBurnerBlock.tryInsert(state, level, pos, carried, false, true, false);
            if (!topUp.getResult().consumesAction()) break;
            fedThisDrop++;
            stashByproduct(level, topUp);
        }
        if (TRACE) LOGGER.debug("[StokerTrace] fed burner {}: {} item(s), {} left in hand", pos, fedThisDrop, carried.getCount());
        return carried;
    }

    /** Deposits the item an insert handed back, if any, into the racks. */
    private void stashByproduct(Level level, InteractionResultHolder<ItemStack> result) {
        ItemStack byproduct = result.getObject();
        if (byproduct == null || byproduct.isEmpty()) return;
        stashInBunker(level, byproduct);
    }

    /** Merges {@code stack} into the plant's racks; whatever doesn't fit is discarded. */
    private void stashInBunker(Level level, ItemStack stack) {
        for (BlockPos rack : plant.getRackPositions()) {
            // Returns as soon as the stack is fully merged, so later racks are only used for
            // overflow.
            if (stack.isEmpty()) return;
            IItemHandler dst = level.getCapability(Capabilities.ItemHandler.BLOCK, rack, null);
            if (dst == null) continue;
            stack = ItemHandlerHelper.insertItemStacked(dst, stack, false);
        }
    }

    @Override
    public void onRackPick(Level level, BlockPos from, Item item, int count) {
        // Nothing to track when fuel is picked from a rack.
    }

    @Override
    public void onTaskComplete(Level level, CarryTask task) {
        // Cleared on every completion, including barrel top-offs and drops that fed nothing.
        CarryStuckAlert.cleared(plant); // a task reached its target — the route is unjammed
        if (fedThisDrop <= 0) return; // nothing reached a burner (e.g. a barrel top-off)
        // log the delivered fuel on the generator that owns the burner
        BuildingGenerator gen = plant.resolveGeneratorForBurner(task.to());
        if (gen != null) {
            GeneratorLogModule log = gen.getLog();
            if (log != null) log.recordFuelDelivered(fedThisDrop, level.getGameTime());
        }
        // Reset here and in onTaskAborted, so each leg starts counting from zero.
        fedThisDrop = 0;
    }

    @Override
    public void onTaskAborted(CarryTask task, boolean retryable) {
        fedThisDrop = 0;
        if (TRACE) LOGGER.debug("[StokerTrace] carry aborted: {} ×{} {} → {} (retryable={})",
                task.item(), task.maxCount(), task.from(), task.to(), retryable);
    }

    @Override
    public void onCarryStuck(CarryTask task, BlockPos target) {
        if (TRACE) LOGGER.debug("[StokerTrace] carry stuck walking to {}", target);
        CarryStuckAlert.report(plant, target);
    }

    @Override
    public Iterable<BlockPos> spillRacks() {
        // Leftovers go back to the same racks that fuel is drawn from.
        return plant.getRackPositions(); // spill back into the plant's racks
    }

    @Override
    public double walkSpeedMultiplier() {
        return 1.0;
    }
}
