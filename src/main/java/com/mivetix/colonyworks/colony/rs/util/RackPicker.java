package com.mivetix.colonyworks.colony.rs.util;

import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.location.RackLocation;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks items directly out of storage racks and other item-handler blocks at the given
 * positions.
 *
 * <p>Matching stacks are found via {@link Stack#matches}; amounts already claimed against a
 * rack position or reserved in the resolver's pool are deducted first, so the same items are
 * not promised twice. The result is a list of {@link DeliveryPlanning.Pick}s tagged with a
 * {@link RackLocation}. Partial fills are returned as-is.
 */
public final class RackPicker {

    private static final Logger LOGGER = LoggerFactory.getLogger(RackPicker.class);

    /** All six faces plus the unsided handler — item-handler caps can be side-specific. */
    private static final Direction[] FACES = {
            null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST
    };

    private RackPicker() {
    }

    /**
     * Round-robin pointer across calls, so repeated picks don't always start draining the
     * same inventory.
     */
    private static final AtomicInteger ROTATION = new AtomicInteger();

    /**
     * Picks up to {@code wanted}'s needed amount from {@code rackPositions}, without any
     * resolver or owner claim accounting.
     */
    public static List<DeliveryPlanning.Pick> pickFromRacks(final Level level,
            final IColony colony,
            final List<BlockPos> rackPositions,
            final Stack wanted) {
        return pickFromRacks(level, colony, rackPositions, wanted, null, null);
    }

    /**
     * Picks up to the larger of {@link Stack#getCount} and {@link Stack#getMinimumCount} from
     * {@code rackPositions}.
     *
     * <p>Claim accounting: per-position claims of the resolver's {@link RequestAccounting} are
     * deducted from matching stacks; when {@code resolverId} is given, the pooled reservation
     * ({@link RequestAccounting#reservedPooled}) for {@code ownerToken} is deducted as well.
     *
     * <p><b>Distribution:</b> instead of draining one inventory to exhaustion before touching
     * the next, the picker takes one slot stack per inventory per pass. The starting inventory
     * rotates across calls.
     */
    public static List<DeliveryPlanning.Pick> pickFromRacks(final Level level,
            final IColony colony,
            final List<BlockPos> rackPositions,
            final Stack wanted,
            @Nullable final UUID resolverId,
            @Nullable final IToken<?> ownerToken) {
        // Nothing is picked on the client or without a colony or positions, so the result is only
        // ever built from server-side inventories.
        if (level == null || level.isClientSide() || colony == null
                || rackPositions == null || rackPositions.isEmpty()) {
            return List.of();
        }
        // The target is the larger of the two counts, e.g. count 16 and minimum 4 give 16.
        final int totalNeeded = Math.max(wanted.getCount(), wanted.getMinimumCount());
        if (totalNeeded <= 0) {
            return List.of();
        }

        // --- Expand the positions into item-handler inventories. ---
        // A double rack is listed by both halves; each half's inventory is taken once when the
        // first half is met, and the partner position is skipped later. Non-rack blocks are
        // probed on every face.
        record Inv(IItemHandler handler, BlockPos pos, Direction face) {
        }
        final List<Inv> invs = new ArrayList<>();
        // This holds partner halves already added through their twin, so a double rack listed by
        // both positions yields two inventories, not four.
        final Set<BlockPos> visitedDoubleHalves = new HashSet<>();
        for (final BlockPos rackPos : rackPositions) {
            if (visitedDoubleHalves.contains(rackPos)) {
                continue;
            }
            final BlockEntity be = level.getBlockEntity(rackPos);
            if (be == null) {
                continue;
            }
            if (be instanceof AbstractTileEntityRack warehouseRack) {
                final AbstractTileEntityRack other = warehouseRack.getOtherChest();
                if (other != null) {
                    visitedDoubleHalves.add(other.getBlockPos());
                }
                invs.add(new Inv(warehouseRack.getInventory(), warehouseRack.getBlockPos(), null));
                if (other != null) {
                    invs.add(new Inv(other.getInventory(), other.getBlockPos(), null));
                }
            } else {
                // Non-rack blocks can expose several face handlers over the same storage; all are
                // kept, and the slot key below ignores the face, so one slot is taken at most
                // once.
                for (final Direction face : FACES) {
                    final IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, rackPos, face);
                    if (h != null) {
                        invs.add(new Inv(h, rackPos, face));
                    }
                }
            }
        }
        if (invs.isEmpty()) {
            return List.of();
        }

        final ResourceKey<Level> dim = colony.getDimension();
        final List<DeliveryPlanning.Pick> picks = new ArrayList<>();
        final Set<Long> pickedSlots = new HashSet<>();
        final Map<BlockPos, Map<Item, Integer>> remainingClaims = new HashMap<>();
        final Map<Item, Integer> remainingPooled = new HashMap<>();
        int claimedAbsorbed = 0;

        int remaining = totalNeeded;
        // floorMod keeps the start index in range after the shared counter wraps negative, e.g. -1
        // over 3 inventories gives 2.
        final int start = Math.floorMod(ROTATION.getAndIncrement(), invs.size());
        // Each inventory resumes scanning where its last pass stopped; a slot that was passed over
        // is not looked at again in this call.
        final int[] cursor = new int[invs.size()];
        boolean progress = true;
        // A full pass with no pick ends the loop, so a partial fill returns instead of spinning.
        while (remaining > 0 && progress) {
            progress = false;
            for (int step = 0; step < invs.size() && remaining > 0; step++) {
                final int i = (start + step) % invs.size();
                final Inv inv = invs.get(i);
                for (int slot = cursor[i]; slot < inv.handler().getSlots(); slot++) {
                    // The cursor advances before any check, so empty, non-matching or fully
                    // claimed slots are skipped for good.
                    cursor[i] = slot + 1;
                    // The key combines position and slot only, so handlers of one block on
                    // different faces share it.
                    final long slotKey = inv.pos().asLong() ^ ((long) slot << 48);
                    if (pickedSlots.contains(slotKey)) {
                        continue;
                    }
                    final ItemStack inSlot = inv.handler().getStackInSlot(slot);
                    if (inSlot.isEmpty() || !wanted.matches(inSlot)) {
                        continue;
                    }
                    int usable = inSlot.getCount();
                    // Claims are fetched once per position and then counted down as slots use them
                    // up, so a claim reduces only as many items as it covers.
                    final Map<Item, Integer> claims = remainingClaims.computeIfAbsent(inv.pos(), pos -> {
                        RequestAccounting acct = RequestAccounting.byResolver(resolverId);
                        return acct == null ? new HashMap<>() : acct.claimedAt(pos);
                    });
                    final Integer claim = claims.get(inSlot.getItem());
                    if (claim != null && claim > 0) {
                        final int absorbed = Math.min(usable, claim);
                        claims.put(inSlot.getItem(), claim - absorbed);
                        claimedAbsorbed += absorbed;
                        usable -= absorbed;
                    }
                    // The pooled reservation is kept per item across all positions and applies
                    // only when a resolver is given.
                    if (resolverId != null && usable > 0) {
                        final int pooled = remainingPooled.computeIfAbsent(
                                inSlot.getItem(),
                                it -> {
                                    RequestAccounting acct = RequestAccounting.byResolver(resolverId);
                                    return acct == null ? 0 : acct.reservedPooled(it,
                                            ownerToken);
                                });
                        if (pooled > 0) {
                            final int absorbed = Math.min(usable, pooled);
                            remainingPooled.put(inSlot.getItem(), pooled - absorbed);
                            claimedAbsorbed += absorbed;
                            usable -= absorbed;
                        }
                    }
                    // Example: a slot of 20 with 5 claimed and 3 pooled leaves 12 usable; with 10
                    // still needed, 10 are taken.
                    final int take = Math.min(remaining, usable);
                    // A slot whose whole count is claimed gives no pick but is still marked, so
                    // its claim is not deducted again through another face.
                    pickedSlots.add(slotKey);
                    if (take <= 0) {
                        continue;
                    }
                    picks.add(new DeliveryPlanning.Pick(
                            new RackLocation(dim, inv.pos(), inv.face(), slot),
                            wanted,
                            take,
                            null));
                    remaining -= take;
                    progress = true;
                    // Only one slot is taken per inventory per pass, which spreads the draw across
                    // inventories.
                    break;
                }
            }
        }
        final int found = totalNeeded - remaining;

        // The registry key lookup runs only when debug output is on.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "[ColonyWorks] RackPicker item={} need={} found={} claimed={} from={} racks ({} distinct inventories)",
                    BuiltInRegistries.ITEM.getKey(wanted.getStack().getItem()),
                    totalNeeded,
                    found,
                    claimedAbsorbed,
                    rackPositions.size(),
                    invs.size());
        }
        // The result is always an unmodifiable list.
        return picks.isEmpty() ? List.of() : List.copyOf(picks);
    }
}
