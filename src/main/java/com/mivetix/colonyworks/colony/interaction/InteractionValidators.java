/*
 * Registers one validity predicate per mod interaction with the registry, keyed by a translatable
 * component built from these keys. Three predicates are local checks on the citizen's building or
 * pollution exposure; the other four delegate to the static state kept by the alert classes. The
 * registry drops an interaction once its predicate turns false.
 */
package com.mivetix.colonyworks.colony.interaction;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.pollution.PollutionManager;
import com.mivetix.colonyworks.colony.pollution.PollutionMath;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;

import net.minecraft.network.chat.Component;

/**
 * Registers the predicates for the mod-owned standard interactions. Each interaction stays active only
 * while its predicate still holds for the citizen.
 */
public final class InteractionValidators {
    // Translation keys of the mod-owned interactions.
    public static final String BELT_INDETERMINATE = "com.colonyworks.interaction.belt_indeterminate";
    public static final String ORDER_FAILED = "com.colonyworks.interaction.order_failed";
    public static final String AIR_QUALITY = "com.colonyworks.interaction.air_quality";
    public static final String SOURCE_DRY = "com.colonyworks.interaction.source_dry";
    /**
     * These four keys must equal the literals the alert classes pass when building their
     * interactions, because the lookup goes by that component; renaming one side alone leaves the
     * interaction with no predicate.
     */
    public static final String CHAIN_FITTINGS = "com.colonyworks.interaction.chain_fittings";
    public static final String CARRY_STUCK = "com.colonyworks.interaction.carry_stuck";
    public static final String RUN_STALL = "com.colonyworks.interaction.run_stall";
    public static final String RUN_BLOCKED = "com.colonyworks.interaction.run_blocked";

    private InteractionValidators() {}

    public static void register() {
        // Each key is registered without arguments, matching the plain second component of each
        // alert's interaction, not the first one that carries the position.
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(BELT_INDETERMINATE), InteractionValidators::rigStillDegraded);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(AIR_QUALITY), InteractionValidators::stillBreathingSmoke);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(SOURCE_DRY), InteractionValidators::sourceStillDry);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(CHAIN_FITTINGS), ChainFittingsAlert::stillMissingFittings);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(CARRY_STUCK), CarryStuckAlert::stillStuck);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(RUN_STALL), RunStallAlert::stillStalled);
        InteractionValidatorRegistry.registerStandardPredicate(
                Component.translatable(RUN_BLOCKED), RunBlockedAlert::stillBlocked);
    }

    // Holds while the worker's stock keeper still has a dry contract source.
    private static boolean sourceStillDry(final ICitizenData citizen) {
        // The instanceof pattern also fails on a null work building, so a worker with no building
        // or another building type ends the interaction.
        return citizen != null
                && citizen.getWorkBuilding() instanceof BuildingStockKeeper sk
                && sk.hasDryContractSource();
    }

    // Holds while the worker's pollution exposure is at least 0.5.
    private static boolean stillBreathingSmoke(final ICitizenData citizen) {
        // The null check short-circuits before exposureFor is reached, so that call never sees a
        // null citizen.
        return citizen != null && PollutionManager.exposureFor(citizen) >= PollutionMath.COMPLAINT_THRESHOLD;
    }

    // Holds while the worker's building still runs with an accepted degraded rig.
    private static boolean rigStillDegraded(final ICitizenData citizen) {
        // False for any building outside this subclass, so a reassigned worker loses the
        // interaction.
        return citizen != null
                && citizen.getWorkBuilding() instanceof AbstractSpecializedProductionBuilding b
                && b.isRigDegradedAccepted();
    }
}
