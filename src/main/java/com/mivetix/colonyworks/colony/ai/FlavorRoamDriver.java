/*
 * Makes a citizen look busy by cycling through three phases on each tick call. DECIDING picks a
 * standable point of interest or the fallback, WALKING paths toward it, and WORKING faces it and
 * swings for a short random dwell before deciding again. Phase, target and counters persist
 * between calls, so one instance belongs to one citizen. Only navigation, look direction and arm
 * swings are driven; nothing in the world is changed.
 */
package com.mivetix.colonyworks.colony.ai;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.BlockGetter;

public final class FlavorRoamDriver {


    private static final double WALK_SPEED = 1.0D;

    /**
     * Squared distance, meaning within 2 blocks of the block centre.
     */
    private static final double ARRIVE_DISTANCE_SQ = 4.0D;

    /**
     * Within 6 blocks also counts as arrived once navigation has finished, which covers targets
     * the path cannot reach exactly.
     */
    private static final double CLOSE_ENOUGH_SQ = 36.0D;

    /**
     * Walking gives up after 20 calls and a new target is picked.
     */
    private static final int WALK_TIMEOUT_TICKS = 20;
    private static final int DWELL_MIN_TICKS = 6;
    /**
     * Dwell is DWELL_MIN_TICKS plus 0 to 6, giving 6 to 12 working calls.
     */
    private static final int DWELL_VARIANCE_TICKS = 7;
    /**
     * Chance per working call of an arm swing.
     */
    private static final int SWING_CHANCE_PERCENT = 35;


    private enum Phase { DECIDING, WALKING, WORKING }

    private Phase phase = Phase.DECIDING;
    private BlockPos target = null;
    private int walkTicks = 0;
    private int workTicks = 0;
    private int dwellTicks = DWELL_MIN_TICKS;
    private final Random rnd = new Random();

    public void tick(AbstractEntityCitizen entity, List<BlockPos> pois, BlockPos fallback) {
        if (entity == null) return;
        switch (phase) {
            case DECIDING -> {
                target = pickTarget(entity.level(), pois, fallback);
                // With no usable POI and no fallback, the driver stays in DECIDING and tries again
                // on the next call.
                if (target == null) return;
                walkTicks = 0;
                walkTo(entity, target);
                phase = Phase.WALKING;
            }
            case WALKING -> {
                if (target == null) { phase = Phase.DECIDING; return; }
                walkTicks++;
                final double distSq = distSqTo(entity, target);
                final boolean navDone = entity.getNavigation().isDone();
                if (distSq <= ARRIVE_DISTANCE_SQ || (navDone && distSq <= CLOSE_ENOUGH_SQ)) {
                    entity.getNavigation().stop();
                    workTicks = 0;
                    dwellTicks = DWELL_MIN_TICKS + rnd.nextInt(DWELL_VARIANCE_TICKS);
                    lookAt(entity, target);
                    phase = Phase.WORKING;
                } else if (walkTicks >= WALK_TIMEOUT_TICKS) {
                    phase = Phase.DECIDING;
                } else if (navDone) {
                    walkTo(entity, target);
                }
            }
            case WORKING -> {
                // The look is refreshed on work ticks 0, 3, 6 and so on.
                if (target != null && workTicks % 3 == 0) lookAt(entity, target);
                if (rnd.nextInt(100) < SWING_CHANCE_PERCENT) {
                    entity.swing(InteractionHand.MAIN_HAND, true);
                }
                workTicks++;
                if (workTicks >= dwellTicks) phase = Phase.DECIDING;
            }
        }
    }

    /**
     * Keeps only POIs with room to stand on top and uses the fallback when none remain. With
     * several candidates it rerolls once if the pick equals the previous target, so a repeat is
     * less likely but still possible.
     */
    private BlockPos pickTarget(BlockGetter level, List<BlockPos> pois, BlockPos fallback) {
        if (pois == null || pois.isEmpty()) return fallback;
        List<BlockPos> standable = new ArrayList<>(pois.size());
        for (BlockPos poi : pois) {
            if (poi != null && isStandable(level, poi)) standable.add(poi);
        }
        if (standable.isEmpty()) return fallback;
        if (standable.size() == 1) return standable.get(0);
        BlockPos pick = standable.get(rnd.nextInt(standable.size()));
        if (pick.equals(target)) {
            pick = standable.get(rnd.nextInt(standable.size()));
        }
        return pick;
    }

    private static boolean isStandable(BlockGetter level, BlockPos poi) {
        // Without a level, every POI is accepted.
        if (level == null) return true;
        // Both blocks above the POI must be free of collision, giving room for feet and head.
        BlockPos feet = poi.above();
        BlockPos head = poi.above(2);
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
            && level.getBlockState(head).getCollisionShape(level, head).isEmpty();
    }

    private static void walkTo(AbstractEntityCitizen entity, BlockPos pos) {
        entity.getNavigation().moveTo(pos.getX() + 0.5D, pos.getY() + 1D, pos.getZ() + 0.5D, WALK_SPEED);
    }

    private static double distSqTo(AbstractEntityCitizen entity, BlockPos pos) {
        return entity.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    private static void lookAt(AbstractEntityCitizen entity, BlockPos pos) {
        entity.getLookControl().setLookAt(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }
}
