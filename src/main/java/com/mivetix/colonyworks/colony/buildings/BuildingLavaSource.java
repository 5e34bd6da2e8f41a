/*
 * Ties a Lava Source hut to a LavaPitManager, which holds the pit scan and its state. The manager
 * is built with the hut position and a scan box. The box is rebuilt from the current corners after
 * load, repair and upgrade, and the manager's cache is also dropped after repair and upgrade.
 * Server ticks reach the manager only while the worker is active, and the manager's state is
 * stored under its own key inside the building's tag.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.manager.LavaPitManager;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;

/**
 * Lava Source hut. The pit scan and its state are owned by
 * {@link LavaPitManager}.
 */
public class BuildingLavaSource extends AbstractBuilding implements IRepairAware {

    private static final String NBT_LAVA_PIT = "lavaPit";

    private final LavaPitManager lavaPitManager;

    public BuildingLavaSource(IColony colony, BlockPos pos) {
        super(colony, pos);
        this.lavaPitManager = new LavaPitManager(pos, computeBounds());
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "lava_source_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Lava Source";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 3;
    }

    /**
     * Server-side tick; the pit manager only runs while the worker is active.
     */
    public void serverTick(Level level, boolean workerActive) {
        if (level == null || level.isClientSide()) return;
        if (!workerActive) return;
        lavaPitManager.tick(level);
    }

    @Override
    public void requestUpgrade(Player player, BlockPos builder) {
        // When the research-gate check returns true, the request ends here and super is never
        // called.
        if (ResearchEffects.sentUpgradeGateMessage(this, player)) return;
        super.requestUpgrade(player, builder);
    }

    @Override
    public void onRepairComplete() {
        lavaPitManager.setScanBounds(computeBounds());
        lavaPitManager.invalidateCache();
    }

    @Override
    public void onUpgradeComplete(final Blueprint blueprint, final int newLevel) {
        // Order matters: the base upgrade runs first, then a new scan box is built from the
        // current corners, then the cache is cleared so results from the old box aren't reused,
        // and only then does the milestone check run.
        super.onUpgradeComplete(blueprint, newLevel);
        lavaPitManager.setScanBounds(computeBounds());
        lavaPitManager.invalidateCache();
        Milestones.observePitCompletion(this);
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag tag = super.serializeNBT(provider);
        tag.put(NBT_LAVA_PIT, lavaPitManager.serializeNBT());
        return tag;
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        // A tag without the pit key leaves the manager as constructed. The bounds are still reset
        // below, from the corners as they stand after the base load.
        if (tag.contains(NBT_LAVA_PIT)) {
            lavaPitManager.deserializeNBT(tag.getCompound(NBT_LAVA_PIT));
        }
        lavaPitManager.setScanBounds(computeBounds());
    }

    // Building corners if known, else a fixed box around the hut.
    private BoundingBox computeBounds() {
        Tuple<BlockPos, BlockPos> corners = getCorners();
        // A null tuple, or either corner being null, selects the fallback box below.
        if (corners != null && corners.getA() != null && corners.getB() != null) {
            return BoundingBox.fromCorners(corners.getA(), corners.getB());
        }
        // The fallback reaches 12 blocks each way horizontally, 8 below and 4 above. A hut at
        // (100, 64, 200) gives (88, 56, 188) to (112, 68, 212), which is 25 by 13 by 25 blocks,
        // inclusive.
        BlockPos a = getPosition().offset(-12, -8, -12);
        BlockPos b = getPosition().offset(12, 4, 12);
        return BoundingBox.fromCorners(a, b);
    }
}
