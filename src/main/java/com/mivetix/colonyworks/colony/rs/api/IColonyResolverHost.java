package com.mivetix.colonyworks.colony.rs.api;

import com.mivetix.colonyworks.colony.ledger.LedgerSnapshot;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared contract a ColonyWorks resolver needs from its home colony, so resolvers can
 * read host state without casting to a concrete building type.
 */
public interface IColonyResolverHost {

    /**
     * Priority returned by {@link #getResolverPriority()} unless a host overrides it.
     * Equals {@link com.mivetix.colonyworks.colony.rs.api.ResolverPriorities#PRODUCTION_HUT}.
     */
    int DEFAULT_RESOLVER_PRIORITY = ResolverPriorities.PRODUCTION_HUT;

    // ── Capability gates ──────────────────────────────────────────────────────────────────────────────────────

    /**
     * Items this colony can produce, used by the resolver to decide whether this colony
     * can satisfy a requested stack.
     */
    Set<Item> getProducibleItems();

    /**
     * World positions of every slot source this colony owns.
     */
    List<BlockPos> getRackPositions();

    /**
     * Position used as the distance anchor for resolver pick.
     */
    BlockPos getResolverAnchor();

    /**
     * Position inbound deliveries should target. Defaults to {@link #getResolverAnchor()}.
     */
    default BlockPos getInboundDeliveryPos() {
        // Hosts that override only the anchor receive deliveries at the same position used to rank
        // them by distance. Override this as well when the drop-off point differs from the anchor.
        return getResolverAnchor();
    }

    /**
     * Current stock of the given item across every slot source this colony owns.
     *
     * @param item the item stack to count.
     * @return total count across all owned slots.
     */
    long getStockLevel(ItemStack item);

    /**
     * Snapshot of this colony's current ledger. Returns
     * {@link com.mivetix.colonyworks.colony.ledger.LedgerSnapshot#EMPTY} by default,
     * meaning "no reservations".
     */
    default LedgerSnapshot currentLedgerSnapshot() {
        // Hosts that hold stock back through a ledger must override this. The default reports no
        // reservations, so none of the counted stock is marked as held.
        return LedgerSnapshot.EMPTY;
    }

    // ── Lifecycle / runtime gates ────────────────────────────────────────────────────────────────────────────

    /**
     * Runtime gate telling whether this host may currently resolve requests.
     */
    boolean canResolveRequests();

    // ── Accounting ───────────────────────────────────────────────────────────────────────────────────────────

    /**
     * Per-host accounting bag updated by the resolver.
     */
    RequestAccounting accounting();

    // ── XP plumbing ──────────────────────────────────────────────────────────────────────────────────────────

    /**
     * Awards skill XP to the host's worker. The default is no-op.
     */
    default void awardWorkerSkillXP(double xp) {
        // Default no-op: hosts without a skill profile opt out by default.
    }

    /**
     * The host's recipe manager.
     */
    RecipeBom getRecipeManager();

    /**
     * Display name of the host building.
     */
    String getBuildingDisplayName();

    // ── Pick-time hooks ──────────────────────────────────────────────────────────────────────────────────────

    /**
     * Whether a successful rack pick should be treated as authoritative delivery truth.
     * Default {@code false}.
     */
    default boolean rackPickIsAuthoritative() { return false; }

    /**
     * Higher = tried first. Defaults to {@link #DEFAULT_RESOLVER_PRIORITY}.
     */
    default int getResolverPriority() {
        // With this default (115), a host's resolver is tried after stock-keeper (145) and factory
        // (135) resolvers and before source hut (105) ones. Override it to move a host to another
        // tier.
        return DEFAULT_RESOLVER_PRIORITY;
    }
}
