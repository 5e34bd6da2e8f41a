package com.mivetix.colonyworks.api;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The one-stop Empire facade.
 *
 * <p>An <em>empire</em> is MineColonies' native multi-colony umbrella, identified by the colony
 * owner UUID ({@code IColonyPermissions#getOwner()}). This class is a thin convenience layer over
 * that native grouping plus the detached {@link EmpireStore} — it does <b>not</b> invent a parallel
 * "empire" concept.
 */
public final class EmpireApi {

    private EmpireApi() {}

    // ── Sibling-colony question ─────────────────────────────────────

    /**
     * The set of items {@code colony}'s supplier buildings provide. Collects
     * {@link IItemSupplierBuilding#getSuppliedItems()} across all supplier buildings; returns an
     * empty set for a null colony.
     */
    public static Set<Item> getSourceProvidedItems(@Nullable IColony colony) {
        // The empty result is immutable, while a non-null colony gets a fresh mutable set.
        if (colony == null) return Set.of();
        final Set<Item> out = new HashSet<>();
        for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof IItemSupplierBuilding supplier) {
                // Items supplied by several buildings collapse into one entry because the result
                // is a set.
                out.addAll(supplier.getSuppliedItems());
            }
        }
        return out;
    }

    // ── Empire membership ───────────────────────────────────────────

    /**
     * The empire a colony belongs to — its MineColonies owner UUID. Returns {@code null} for a
     * null colony or an ownerless/nil-UUID colony, which is not a valid empire member.
     */
    @Nullable
    public static UUID empireIdOf(IColony colony) {
        if (colony == null) return null;
        final UUID owner = colony.getPermissions().getOwner();
        // The nil UUID is treated the same as no owner, so such colonies belong to no empire.
        if (owner == null || owner.equals(new UUID(0L, 0L))) return null;
        return owner;
    }

    /**
     * The empire a colony belongs to wrapped in a structured {@link EmpireId} ({@link
     * EmpireId.Type#PLAYER}), or {@code null} for an ownerless/null colony.
     */
    @Nullable
    public static EmpireId empireOf(IColony colony) {
        final UUID owner = empireIdOf(colony);
        return owner == null ? null : new EmpireId(owner, EmpireId.Type.PLAYER);
    }

    // ── Settings store ──────────────────────────────────────────────

    /**
     * The per-empire settings {@link EmpireStore} for this server. Equivalent to
     * {@link EmpireStore#get(MinecraftServer)}; provided here so all Empire access is reachable
     * from this facade.
     */
    @NotNull
    public static EmpireStore store(@NotNull MinecraftServer server) {
        return EmpireStore.get(server);
    }

    // ── Grouping ────────────────────────────────────────────────────

    /**
     * All colonies whose owner is {@code playerUUID}, across every dimension. Empty for a null UUID.
     * <p>Iterates all colonies, so cost is linear in total colonies.
     */
    public static List<IColony> getColoniesInEmpire(UUID playerUUID) {
        if (playerUUID == null) return List.of();
        final List<IColony> out = new ArrayList<>();
        for (final IColony c : IColonyManager.getInstance().getAllColonies()) {
            // Objects.equals skips colonies whose owner is null rather than throwing.
            if (Objects.equals(c.getPermissions().getOwner(), playerUUID)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Dimension-aware refs for every colony an empire owns: {@link #getColoniesInEmpire} mapped to
     * {@link ColonyRef}. The returned list is mutable.
     */
    public static List<ColonyRef> getColonyRefsInEmpire(UUID playerUUID) {
        final List<IColony> colonies = getColoniesInEmpire(playerUUID);
        final List<ColonyRef> out = new ArrayList<>(colonies.size());
        for (final IColony c : colonies) {
            // Each ref pairs id with dimension, because the id alone is ambiguous across
            // dimensions.
            out.add(new ColonyRef(c.getID(), c.getDimension()));
        }
        return out;
    }

    /** Resolve a {@link ColonyRef} back to a live colony. Null if the ref is null or the colony is gone. */
    @Nullable
    public static IColony getColonyByRef(ColonyRef ref) {
        if (ref == null) return null;
        // The lookup uses both id and dimension, and returns null when no colony matches.
        return IColonyManager.getInstance().getColonyByDimension(ref.id(), ref.dim());
    }

    /** True if both colonies resolve to the same non-null empire (shared owner UUID). */
    public static boolean sameEmpire(IColony a, IColony b) {
        if (a == null || b == null) return false;
        final UUID ea = empireIdOf(a);
        final UUID eb = empireIdOf(b);
        // ea must be non-null, so two ownerless colonies are never in the same empire.
        return ea != null && ea.equals(eb);
    }

    // ── Intercolony delivery hook ───────────────────────────────────

    /**
     * Stock moved between {@code source} and {@code destination}. Fires the
     * {@link Milestones#INTERCOLONY_DELIVERY} milestone for the destination, and — when the source
     * exists but does not share the destination's empire — the {@link Milestones#FOREIGN_TRADE}
     * milestone for both.
     *
     * <p>A {@code null} source still fires {@code intercolony_delivery} but is skipped for
     * {@code foreign_trade}. A same-colony move (source == destination) does nothing.
     */
    public static void reportIntercolonyDelivery(@Nullable IColony source, @Nullable IColony destination) {
        if (destination == null) return;
        // A same-colony move needs both the id and the dimension to match; equal ids in different
        // dimensions still count as a transfer.
        if (source != null && source.getID() == destination.getID()
                && source.getDimension().equals(destination.getDimension())) {
            return; // same colony — not a transfer
        }
        // Only the destination receives intercolony_delivery, never the source.
        Milestones.fireForColony(destination, Milestones.INTERCOLONY_DELIVERY);
        // An ownerless source is never in the same empire as anything, so a delivery from it
        // always fires foreign_trade.
        if (source != null && !sameEmpire(source, destination)) {
            // Cross-empire transfer → foreign-trade milestone for both colonies.
            Milestones.fireForColony(destination, Milestones.FOREIGN_TRADE);
            Milestones.fireForColony(source, Milestones.FOREIGN_TRADE);
        }
    }

    /**
     * Every <em>other</em> colony an empire owns, excluding the reference colony itself.
     *
     * <p>Returns an empty list if the reference colony is null/ownerless.
     */
    public static List<ColonyRef> getSiblingRefs(IColony reference) {
        // A null or ownerless reference yields null here and therefore an empty list.
        final UUID owner = empireIdOf(reference);
        if (owner == null) return List.of();
        final List<ColonyRef> all = getColonyRefsInEmpire(owner);
        // This mutates the list in place, which relies on getColonyRefsInEmpire returning a fresh
        // mutable list. The reference colony is removed by matching both its id and its dimension.
        all.removeIf(r -> r.matches(reference.getID(), reference.getDimension()));
        return all;
    }
}
