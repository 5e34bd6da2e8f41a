package com.mivetix.colonyworks.mixin;

import com.mivetix.colonyworks.colony.ai.CitizenBreakPolicy;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.entity.ai.workers.AbstractAISkeleton;
import com.minecolonies.core.entity.ai.workers.service.EntityAIWorkDeliveryman;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link CitizenBreakPolicy} defer interruptions of a deliveryman that
 * is in the middle of a task.
 *
 * <p>The injection sits on the shared base class; only
 * {@link EntityAIWorkDeliveryman} instances are affected. A deliveryman
 * counts as busy while its job has a current task.
 */
@Mixin(value = AbstractAISkeleton.class, remap = false)
public abstract class EntityAIWorkDeliverymanMixin {

    /**
     * These are the base class's fields, reachable from the injected code for every AI type.
     */
    @Shadow @Final protected IJob<?> job;
    @Shadow @Final protected AbstractEntityCitizen worker;

    /**
     * Any other AI, or a deliveryman the policy allows to be interrupted,
     * falls through to the original method.
     */
    @Inject(method = "canBeInterrupted", at = @At("HEAD"), cancellable = true, remap = false)
    private void colonyworks$deferBreaksWhileDelivering(CallbackInfoReturnable<Boolean> cir) {
        // Because the target is the shared base class, every AI's canBeInterrupted passes through
        // here. Non-deliveryman AIs return at once.
        if (!((Object) this instanceof EntityAIWorkDeliveryman)) {
            return;
        }
        // This cast relies on an EntityAIWorkDeliveryman's job always being a JobDeliveryman.
        boolean busy = ((JobDeliveryman) job).getCurrentTask() != null;
        if (!CitizenBreakPolicy.mayInterruptWhileBusy(worker.getCitizenData(), busy)) {
            // This only ever forces false. It can add a deferral but never allows an interruption
            // that the original method refuses.
            cir.setReturnValue(false);
        }
    }
}
