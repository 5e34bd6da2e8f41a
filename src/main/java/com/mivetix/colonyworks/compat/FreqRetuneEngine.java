package com.mivetix.colonyworks.compat;

import com.simibubi.create.Create;
import com.simibubi.create.content.logistics.factoryBoard.FactoryPanelBehaviour;
import com.simibubi.create.content.logistics.factoryBoard.FactoryPanelBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.LogisticsNetwork;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;
import com.simibubi.create.content.logistics.stockTicker.StockCheckingBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Tuple;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod-agnostic core of the Create logistics frequency re-tuner.
 *
 * <p>A caller hands it a {@link Spec} (which baked ids it knows about, how to derive a
 * fresh per-instance id for a slot, and an old→new package-port address map) and a
 * build region; the engine walks the block entities in that region and re-points each
 * known baked network id or address at its derived replacement.
 */
public final class FreqRetuneEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(FreqRetuneEngine.class);

    private FreqRetuneEngine() {
    }

    /**
     * Everything the engine needs to know about one module's schematic, handed in by
     * the caller so the core stays mod-agnostic.
     *
     * @param knownBaked    every frequency id baked somewhere in the module's schematic(s),
     *                      mapped to a stable slot name (its value feeds {@code deriveForSlot}).
     *                      An id NOT in this map is foreign and never touched.
     * @param deriveForSlot derives the fresh per-instance id for a slot name.
     * @param addressMap    the old package-port address → fresh-address map.
     * @param inflateBounds blocks the build region is inflated by before scanning, so an
     *                      endpoint sitting just outside the build bounds is still caught.
     * @param logTag        log prefix.
     */
    public record Spec(
            @NotNull Map<UUID, String> knownBaked,
            @NotNull Function<String, UUID> deriveForSlot,
            @NotNull Map<String, String> addressMap,
            int inflateBounds,
            @NotNull String logTag) {
    }

    /**
     * What one re-tune pass did: how many things were rewired and the distinct old
     * baked ids re-tuned.
     */
    public static final class Result {
        /** Logistically linked blocks re-pointed to a fresh network. */
        public int linksRetuned;
        /** Factory-gauge panels re-pointed. */
        public int panelsRetuned;
        /** Package ports whose address was rewritten old → fresh. */
        public int portsReaddressed;
        /** Distinct baked network ids that were re-tuned away from this build. */
        public final Set<UUID> oldFreqs = new LinkedHashSet<>();

        /**
         * Port readdressing counts as a change here but is left out of freqsRetuned().
         */
        public boolean anyChange() {
            return linksRetuned > 0 || panelsRetuned > 0 || portsReaddressed > 0;
        }

        /** Total number of rewired frequency endpoints (links + panels). */
        public int freqsRetuned() {
            // Ports are deliberately excluded; this is the frequency-endpoint count only.
            return linksRetuned + panelsRetuned;
        }
    }

    /**
     * Walk the build region and re-tune every block entity that references a known
     * baked id. A null or client-side level, or a missing corner, is a no-op; any
     * per-block-entity exception is logged and skipped. Returns a {@link Result}
     * (never null).
     */
    @NotNull
    public static Result run(@Nullable Level level, @Nullable Tuple<BlockPos, BlockPos> scanRegion, @NotNull Spec spec) {
        // The Result is built before the guards, so every no-op path still returns an empty,
        // non-null result.
        Result result = new Result();
        if (level == null || level.isClientSide() || scanRegion == null || scanRegion.getA() == null || scanRegion.getB() == null) {
            return result;
        }
        // fromCorners accepts the two corners in either order, and inflatedBy widens every side by
        // inflateBounds. For example, corners (0,64,0) and (15,70,15) with an inflation of 1 give
        // (-1,63,-1) to (16,71,16).
        BoundingBox raw = BoundingBox.fromCorners(scanRegion.getA(), scanRegion.getB()).inflatedBy(spec.inflateBounds());
        // This iterates a copied list, not a chunk's live block-entity map, so re-registering
        // links while scanning cannot disturb the iteration.
        for (Map.Entry<BlockPos, BlockEntity> e : residentBlockEntities(level, raw, spec.logTag())) {
            // Failures are caught per block entity, so one bad entry does not abort the pass.
            // Counts and oldFreqs already recorded for earlier entries are kept.
            try {
                retuneBlockEntity(level, e.getKey(), e.getValue(), spec, result);
            } catch (Exception ex) {
                LOGGER.error("{} Failed to re-tune block entity at {}", spec.logTag(), e.getKey(), ex);
            }
        }
        return result;
    }

    /**
     * The baked networks we re-tuned away from that still have links registered on
     * them.
     *
     * @return orphaned baked id → number of links still registered on it. Empty when
     *         none.
     */
    @NotNull
    public static Map<UUID, Integer> orphanedBaked(@NotNull Set<UUID> oldFreqs) {
        Map<UUID, Integer> orphans = new LinkedHashMap<>();
        for (UUID oldFreq : oldFreqs) {
            // No network entry for an old id means nothing is registered on it, so it is not
            // reported.
            LogisticsNetwork network = Create.LOGISTICS.logisticsNetworks.get(oldFreq);
            if (network != null && !network.totalLinks.isEmpty()) {
                orphans.put(oldFreq, network.totalLinks.size());
            }
        }
        return orphans;
    }

    /**
     * Re-point any network-id–bearing endpoint on one block entity: its
     * {@link LogisticallyLinkedBehaviour}, the panels of a factory gauge, and a package
     * port's address. Each is remapped only when it is a known baked value.
     */
    private static void retuneBlockEntity(Level level, BlockPos pos, BlockEntity be, Spec spec, Result result) {
        LogisticallyLinkedBehaviour link = BlockEntityBehaviour.get(be, LogisticallyLinkedBehaviour.TYPE);
        // A link with no frequency is skipped rather than looked up.
        if (link != null && link.freqId != null) {
            String slot = spec.knownBaked().get(link.freqId);
            if (slot != null) {
                // oldFreqs is a set, so the same baked id found on many endpoints is recorded
                // once.
                result.oldFreqs.add(link.freqId);
                // Baked ids that share a slot name derive the same fresh id, so they end up on one
                // network.
                retuneLink(level, pos, be, link, spec.deriveForSlot().apply(slot), spec.logTag());
                // This is counted only after retuneLink returns. If it throws, the id is already
                // in oldFreqs but the link is not counted.
                result.linksRetuned++;
            }
        }
        // This is not an else-if. One block entity can be both a link and a gauge or port, and
        // each branch runs independently.
        if (be instanceof FactoryPanelBlockEntity gauge) {
            boolean gaugeChanged = false;
            for (FactoryPanelBehaviour panel : gauge.panels.values()) {
                if (panel == null || panel.network == null) {
                    continue;
                }
                String slot = spec.knownBaked().get(panel.network);
                if (slot == null) {
                    continue;
                }
                result.oldFreqs.add(panel.network);
                panel.setNetwork(spec.deriveForSlot().apply(slot));
                gaugeChanged = true;
                result.panelsRetuned++;
            }
            // The gauge is notified once after all of its panels, not once per panel.
            if (gaugeChanged) {
                gauge.notifyUpdate();
            }
        }
        if (be instanceof PackagePortBlockEntity port) {
            // An address absent from the map is left as it is. With an empty map, no port is ever
            // readdressed.
            String derivedAddress = spec.addressMap().get(port.addressFilter);
            if (derivedAddress != null) {
                // The baked address is captured before the field is overwritten so the log line
                // can show both values.
                String bakedAddress = port.addressFilter;
                port.addressFilter = derivedAddress;
                // This is called after the field is written, so it sees the new address.
                port.filterChanged();
                port.notifyUpdate();
                result.portsReaddressed++;
                LOGGER.debug("{} Readdressed package port at {} from '{}' to '{}'", spec.logTag(), pos, bakedAddress, derivedAddress);
            }
        }
    }

    /**
     * Re-point a logistically linked block from its baked frequency to a fresh
     * per-instance id. Stock-checking blocks only get the id swapped; other links are
     * unregistered from the old network and registered on the new one, keeping a
     * packager link's owner.
     */
    private static void retuneLink(Level level, BlockPos pos, BlockEntity be, LogisticallyLinkedBehaviour link, UUID newFreq, String logTag) {
        UUID oldFreq = link.freqId;
        // This returns early: stock-checking blocks never go through the linkRemoved/linkAdded
        // re-registration below.
        if (be instanceof StockCheckingBlockEntity) {
            // Stock-check consumer: no link registration to move, just re-point the id.
            link.freqId = newFreq;
            sync(be);
            LOGGER.debug("{} Re-tuned consumer {} at {} from baked freq {} to {}",
                    logTag, be.getClass().getSimpleName(), pos, oldFreq, newFreq);
            return;
        }
        GlobalPos gpos = GlobalPos.of(level.dimension(), pos);
        // The owner is read before unregistering. Only packager links carry placedBy; other links
        // are re-added with a null owner.
        UUID owner = be instanceof PackagerLinkBlockEntity p ? p.placedBy : null;
        // Removal runs while link.freqId still holds the baked id, so the link is taken off the
        // old network.
        LogisticallyLinkedBehaviour.remove(link);
        Create.LOGISTICS.linkRemoved(oldFreq, gpos);
        // The id must change between the removal and linkAdded/keepAlive so that those register
        // under the new id.
        link.freqId = newFreq;
        Create.LOGISTICS.linkAdded(newFreq, gpos, owner);
        LogisticallyLinkedBehaviour.keepAlive(link);
        sync(be);
        LOGGER.debug("{} Re-tuned {} at {} from baked freq {} to {}",
                logTag, be.getClass().getSimpleName(), pos, oldFreq, newFreq);
    }

    /** Mark a re-pointed block entity dirty + synced. */
    private static void sync(BlockEntity be) {
        // Smart block entities use notifyUpdate; any other block entity is only marked changed.
        if (be instanceof SmartBlockEntity sbe) {
            sbe.notifyUpdate();
        } else {
            be.setChanged();
        }
    }

    /**
     * Collect the block entities inside {@code box} from every already-present
     * {@link ChunkStatus#FULL} chunk overlapping it, as a snapshot list safe to mutate
     * against. Chunks that are not present are skipped.
     */
    @NotNull
    private static List<Map.Entry<BlockPos, BlockEntity>> residentBlockEntities(Level level, BoundingBox box, String logTag) {
        // Only X and Z are converted because a chunk column spans the full height. The conversion
        // floors: x = -1 gives chunk -1, and x = 16 gives chunk 1.
        int cxMin = SectionPos.blockToSectionCoord(box.minX());
        int cxMax = SectionPos.blockToSectionCoord(box.maxX());
        int czMin = SectionPos.blockToSectionCoord(box.minZ());
        int czMax = SectionPos.blockToSectionCoord(box.maxZ());
        List<Map.Entry<BlockPos, BlockEntity>> out = new ArrayList<>();
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                // Passing false means a chunk that is not already present at FULL status is never
                // loaded or generated, only skipped.
                ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.FULL, false);
                // The pattern also rejects a null return, so absent chunks fall through to
                // continue.
                if (!(chunk instanceof LevelChunk levelChunk)) {
                    continue;
                }
                for (Map.Entry<BlockPos, BlockEntity> e : levelChunk.getBlockEntities().entrySet()) {
                    // A chunk overlapping the box edge can hold block entities outside it, so each
                    // position is filtered again.
                    if (box.isInside(e.getKey())) {
                        // The key is copied with immutable() so the stored position cannot change
                        // after collection.
                        out.add(Map.entry(e.getKey().immutable(), e.getValue()));
                    }
                }
            }
        }
        return out;
    }
}
