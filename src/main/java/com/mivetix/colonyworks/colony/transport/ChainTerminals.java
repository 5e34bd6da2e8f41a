package com.mivetix.colonyworks.colony.transport;

import com.mivetix.colonyworks.compat.FreqRetuner;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlock;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Tuple;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery of the staging-chain terminals inside a building's bounds: the send terminal (a
 * packager link, its packager, the frogport above it and the inventory behind it) and the
 * receive Frogport filtered to the building's address.
 */
public final class ChainTerminals {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChainTerminals.class);

    private ChainTerminals() {}

    /**
     * Longest readable address {@link #computeAddress} returns; longer ones fall back to a
     * hashed form.
     */
    public static final int MAX_ADDRESS_LENGTH = 25;

    /** A send terminal: the packager link plus what it feeds. */
    public record SendTerminal(
            /** The packager link block. */
            @NotNull BlockPos linkPos,
            /** The packager the link is connected to. */
            @NotNull BlockPos packagerPos,
            /** The frogport directly above {@code packagerPos}. */
            @NotNull BlockPos frogportPos,
            /** The block behind the packager (opposite its facing) that it takes items from. */
            @NotNull BlockPos sourceInventory,
            /** The freqId paired on the link. */
            @NotNull UUID freqId) {}

    /**
     * Find the send terminal in the building's bounds, or {@code empty} when there is none or
     * when more than one candidate qualifies.
     */
    @NotNull
    public static Optional<SendTerminal> findSendTerminal(@NotNull IBuilding building) {
        // An empty exclusion list means every link in bounds may be a candidate.
        return findSendTerminal(building, List.of());
    }

    /**
     * {@link #findSendTerminal(IBuilding)} with an exclusion set: links whose position lies
     * inside any of {@code excludeRegions} are never candidates.
     */
    @NotNull
    public static Optional<SendTerminal> findSendTerminal(@NotNull IBuilding building,
                                                          @NotNull Collection<BoundingBox> excludeRegions) {
        Level level = level(building);
        BoundingBox box = bounds(building);
        if (level == null || box == null) return Optional.empty();

        SendTerminal found = null;
        for (var e : terminalCandidates(building, level, box)) {
            if (!(e.getValue() instanceof PackagerLinkBlockEntity link)) continue;
            if (isInAny(e.getKey(), excludeRegions)) continue;
            // Links that are not yet paired have no freqId and cannot be a send terminal.
            if (link.behaviour == null || link.behaviour.freqId == null) continue;

            // Known baked networks are not a building's send terminal.
            if (FreqRetuner.isKnownBaked(link.behaviour.freqId)) continue;

            // The block the link is attached to, reached by reversing its connected direction;
            // skip when it is not loaded.
            BlockPos linkPackagerPos = e.getKey()
                    .relative(PackagerLinkBlock.getConnectedDirection(link.getBlockState()).getOpposite());
            // This check runs before getPackager. A link on the edge of the grown bounds can face
            // a block in a neighbouring chunk that is not loaded.
            if (!level.isLoaded(linkPackagerPos)) continue;
            PackagerBlockEntity packager = link.getPackager();
            if (packager == null) continue;
            BlockPos packagerPos = packager.getBlockPos();

            // The frogport must sit directly above the packager.
            if (!(level.getBlockEntity(packagerPos.above()) instanceof FrogportBlockEntity)) continue;

            // The source is the block behind the packager, per intakeRackOf. It may lie just
            // outside the building bounds.
            BlockPos sourceInventory = intakeRackOf(packager);
            if (sourceInventory == null) continue;

            // More than one candidate is ambiguous.
            if (found != null) return Optional.empty();
            // packagerPos.above() is a fresh position, so the frogportPos of the record matches
            // the block tested above.
            found = new SendTerminal(e.getKey(), packagerPos.immutable(),
                    packagerPos.above(), sourceInventory, link.behaviour.freqId);
        }
        return Optional.ofNullable(found);
    }

    private static boolean isInAny(@NotNull BlockPos pos, @NotNull Collection<BoundingBox> regions) {
        for (BoundingBox r : regions) if (r.isInside(pos)) return true;
        return false;
    }

    /**
     * The receive Frogport that accepts packages and whose {@code addressFilter} matches this
     * building's receive address, or {@code empty} if none or ambiguous.
     */
    @NotNull
    public static Optional<BlockPos> receiveFrogPos(@NotNull IBuilding building) {
        Level level = level(building);
        BoundingBox box = bounds(building);
        if (level == null || box == null) return Optional.empty();
        String addr = receiveAddress(building);

        BlockPos found = null;
        for (var e : terminalCandidates(building, level, box)) {
            if (!(e.getValue() instanceof FrogportBlockEntity fp)) continue;
            // The filter must equal the address exactly. A frogport with no filter or with
            // acceptsPackages off is never chosen.
            if (fp.acceptsPackages && addr.equals(fp.addressFilter)) {
                // Two matching frogports count as ambiguous, as on the send side.
                if (found != null) return Optional.empty();
                found = e.getKey().immutable();
            }
        }
        return Optional.ofNullable(found);
    }

    /** The inbound terminal: this building's receive Frogport, or {@code null} when there is none. */
    @Nullable
    public static BlockPos inboundTerminalPos(@NotNull IBuilding building) {
        return receiveFrogPos(building).orElse(null);
    }

    /**
     * The inventory feeding the Packager at {@code packagerPos}, or {@code null} when there is
     * no Packager there.
     */
    @Nullable
    public static BlockPos feedOf(@NotNull Level level, @NotNull BlockPos packagerPos) {
        return level.getBlockEntity(packagerPos) instanceof PackagerBlockEntity pkg
                ? intakeRackOf(pkg) : null;
    }

    /** The send-side freqId, or {@code empty}. */
    @NotNull
    public static Optional<UUID> sendFreqId(@NotNull IBuilding building) {
        return findSendTerminal(building).map(SendTerminal::freqId);
    }

    /**
     * The address this building's receive Frogport is expected to carry. For a
     * {@link BuildingStockKeeper} this is its delivery address; for any other building it is
     * computed from the colony's dimension and the building position.
     */
    @NotNull
    public static String receiveAddress(@NotNull IBuilding building) {
        // A stock keeper's own delivery address takes precedence. The computed form would not
        // match its frogport.
        if (building instanceof BuildingStockKeeper sk) return sk.getDeliveryAddress();
        IColony colony = building.getColony();
        // The building must have a colony here; unlike the finders, this path has no null check.
        return computeAddress(colony.getDimension(), building.getPosition());
    }

    /** True if this building has a send terminal or a receive Frogport. */
    public static boolean hasChainTerminal(@NotNull IBuilding building) {
        return findSendTerminal(building).isPresent() || receiveFrogPos(building).isPresent();
    }

    /**
     * Compute the receive address for a (dimension, anchor): the readable {@code cw:x,y,z}
     * form (minus signs as underscores) when it fits {@link #MAX_ADDRESS_LENGTH}, otherwise
     * {@code cw} plus a radix-36 hash of the position and dimension.
     */
    @NotNull
    public static String computeAddress(@NotNull ResourceKey<Level> dimension,
                                        @NotNull BlockPos anchor) {
        // Example: (-120, 64, 3050) gives "cw:_120,64,3050", 15 characters. (-10000000, -60,
        // -10000000) gives 26 characters and takes the hashed branch.
        String readable = ("cw:" + anchor.getX() + "," + anchor.getY() + "," + anchor.getZ()).replace('-', '_');
        // The readable form leaves out the dimension. Equal coordinates in two dimensions give the
        // same address; only the hashed form mixes the dimension in.
        if (readable.length() <= MAX_ADDRESS_LENGTH) {
            return readable;
        }
        // Long multiplication wraps silently, and that is expected. Printing as unsigned avoids a
        // minus sign. The radix-36 text is at most 13 characters, so the result, at most 15
        // characters, stays within MAX_ADDRESS_LENGTH.
        long mix = anchor.asLong() * 0x9e3779b97f4a7c15L + dimension.location().toString().hashCode();
        return "cw" + Long.toUnsignedString(mix, 36);
    }

    // ----------------------------------------------------------------------

    /** Candidate (pos, blockEntity) pairs whose position lies inside {@code box}, taken from
     *  the already loaded full chunks that overlap it. */
    @NotNull
    private static List<Map.Entry<BlockPos, BlockEntity>> terminalCandidates(
            @NotNull IBuilding building, @NotNull Level level, @NotNull BoundingBox box) {
        // This is a floor shift by 4, so negative coordinates map correctly. X -1 falls in chunk
        // -1 and x 15 in chunk 0.
        int cxMin = SectionPos.blockToSectionCoord(box.minX());
        int cxMax = SectionPos.blockToSectionCoord(box.maxX());
        int czMin = SectionPos.blockToSectionCoord(box.minZ());
        int czMax = SectionPos.blockToSectionCoord(box.maxZ());
        var out = new ArrayList<Map.Entry<BlockPos, BlockEntity>>();
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                // Never loads or generates a chunk; unloaded chunks are skipped.
                if (!(level.getChunk(cx, cz, ChunkStatus.FULL, false)
                        instanceof LevelChunk chunk)) continue;
                for (var e : chunk.getBlockEntities().entrySet()) {
                    // Overlapping chunks extend past the box, so each block entity is filtered by
                    // position.
                    if (box.isInside(e.getKey())) {
                        // The key is copied as an immutable position so the stored entries stay
                        // stable after the scan.
                        out.add(Map.entry(e.getKey().immutable(), e.getValue()));
                    }
                }
            }
        }
        return out;
    }

    /** The block behind a Packager: its position moved opposite to its {@code FACING} (UP when absent). */
    @Nullable
    private static BlockPos intakeRackOf(@NotNull PackagerBlockEntity packager) {
        BlockState ps = packager.getBlockState();
        // A packager without FACING is treated as facing up, so its source is the block below it.
        Direction feedDir = ps.getOptionalValue(BlockStateProperties.FACING).orElse(Direction.UP);
        // Example: a packager at (10, 64, 10) facing north takes items from (10, 64, 11).
        return packager.getBlockPos().relative(feedDir.getOpposite()).immutable();
    }

    @Nullable
    private static Level level(@NotNull IBuilding building) {
        IColony colony = building.getColony();
        // With no colony there is no level, and the finders return empty.
        return colony != null ? colony.getWorld() : null;
    }

    /** The building's corners as a box, grown by one block on every side; null without corners. */
    @Nullable
    private static BoundingBox bounds(@NotNull IBuilding building) {
        Tuple<BlockPos, BlockPos> corners = building.getCorners();
        if (corners != null && corners.getA() != null && corners.getB() != null) {
            // The box grows by one block so terminals mounted just outside the corners still
            // count. Corners (0,0,0) and (9,5,9) give (-1,-1,-1) to (10,6,10).
            return BoundingBox.fromCorners(corners.getA(), corners.getB()).inflatedBy(1);
        }
        return null;
    }
}
