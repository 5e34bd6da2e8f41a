package com.mivetix.colonyworks.mixin;

import com.minecolonies.core.entity.citizen.citizenhandlers.CitizenHappinessHandler;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Rescales citizen happiness and lets the colonyworks pollution modifier
 * survive a reload.
 */
@Mixin(value = CitizenHappinessHandler.class, remap = false)
public class CitizenHappinessScaleMixin {

    /**
     * This applies to every citizen without condition. Only the first 10.0 in getHappiness becomes
     * 5.0, and any later 10.0 literal keeps its value.
     */
    private static final double COLONYWORKS_HAPPINESS_SCALE = 5.0D;

    // Replaces the first 10.0 literal in getHappiness with the colonyworks scale.
    @ModifyConstant(method = "getHappiness", constant = @Constant(doubleValue = 10.0D, ordinal = 0), remap = false)
    private double colonyworks$rescaleHappiness(double original) {
        return COLONYWORKS_HAPPINESS_SCALE;
    }

    /**
     * {@code read} skips any persisted modifier id missing from its known set;
     * the pollution modifier id is accepted as well.
     */
    @Redirect(
            method = "read",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z"),
            remap = false)
    private boolean colonyworks$acceptPollutionModifier(Set<String> valid, Object id) {
        // Every Set.contains call inside read passes through here, so each such check accepts this
        // exact id. All other ids get the original set's answer.
        return valid.contains(id) || "colonyworks:pollution".equals(id);
    }
}
