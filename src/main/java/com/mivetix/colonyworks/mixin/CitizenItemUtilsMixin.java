package com.mivetix.colonyworks.mixin;

import com.mivetix.colonyworks.colony.jobs.IPickupGatedJob;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.util.citizenutils.CitizenItemUtils;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps citizens from picking up ground items while their job opts out.
 *
 * <p>{@code CitizenItemUtils.tryPickupItemEntity} is where ground items land
 * in a citizen's inventory, so gating it at HEAD covers every caller. Any
 * {@link IJob} implementing {@link IPickupGatedJob} decides through
 * {@code canPickupItems()}; all other jobs keep the normal pickup logic.
 */
@Mixin(value = CitizenItemUtils.class, remap = false)
public class CitizenItemUtilsMixin {

    @Inject(method = "tryPickupItemEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private static void colonyworks$leaveGroundItemsForColonyWorksJobs(
            AbstractEntityCitizen citizen, ItemEntity itemEntity, CallbackInfo ci) {
        // This runs on every pickup attempt. A citizen with no job gets null here, fails the
        // instanceof, and picks up normally.
        IJob<?> job = citizen.getCitizenJobHandler().getColonyJob();
        if (job instanceof IPickupGatedJob cwJob && !cwJob.canPickupItems()) {
            // Cancelling at HEAD skips the whole original method, so the item stays on the ground.
            ci.cancel();
        }
    }
}
