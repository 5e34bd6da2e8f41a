package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.colony.transport.DeliveryRouter;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * PipelineScheduler state the {@link SendBlockStager} reads: the send-entry-block
 * and per-pass inventory facts stay on the host.
 */
public interface StagingHost {
    /** The discovered/cached send-entry-block, or empty if none. */
    Optional<BlockPos> sendBlock();

    /** All known stock-rack positions (the flush courier pool). */
    List<BlockPos> stockRacks();

    /** The currently-usable item set (accumulation/flush candidates). */
    Collection<Item> stageableItems();

    /** The live staging earmark for {@code item}, or null. */
    @Nullable
    DeliveryRouter.ChainAccumulation accumulation(Item item);

    /** True if {@code item} is still accumulating within {@code graceTicks} (flush grace). */
    boolean recentlyAccumulating(Item item, long gameTime, long graceTicks);

    /** Null-object: a host that stages nothing. */
    StagingHost NONE = new StagingHost() {
        // With no send block, every SendBlockStager entry point returns early: no redirect,
        // top-up, flush or deposit notification.
        @Override public Optional<BlockPos> sendBlock() { return Optional.empty(); }
        @Override public List<BlockPos> stockRacks() { return List.of(); }
        @Override public Collection<Item> stageableItems() { return List.of(); }
        // A null accumulation means redirectDrainDest never redirects and nextTopUp counts no live
        // earmarks.
        @Override public @Nullable DeliveryRouter.ChainAccumulation accumulation(Item item) { return null; }
        // Returning false would allow an immediate flush, but with no send block nextFlush returns
        // before ever asking.
        @Override public boolean recentlyAccumulating(Item item, long gameTime, long graceTicks) { return false; }
    };
}
