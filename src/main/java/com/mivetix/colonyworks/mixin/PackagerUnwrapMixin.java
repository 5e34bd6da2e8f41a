package com.mivetix.colonyworks.mixin;

import com.mivetix.colonyworks.compat.create.UnpackEvents;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Single seam for "a Create package was unwrapped". Injects at the
 * {@code RETURN} of {@link PackagerBlockEntity#unwrapBox} and, for a
 * non-simulated unwrap that succeeded, hands off to {@link UnpackEvents}.
 */
@Mixin(PackagerBlockEntity.class)
public class PackagerUnwrapMixin {

    /**
     * At RETURN the box has already been unwrapped and the result is known. Every return point of
     * unwrapBox passes through here.
     */
    @Inject(method = "unwrapBox", at = @At("RETURN"))
    private void colonyworks$onUnwrap(ItemStack box, boolean simulate, CallbackInfoReturnable<Boolean> cir) {
        // Only a real, successful unwrap is dispatched.
        if (simulate || !cir.getReturnValueZ()) return;
        // The cast goes through Object because the mixin class is not declared a subtype. At
        // runtime this is the packager block entity.
        PackagerBlockEntity self = (PackagerBlockEntity) (Object) this;
        // getLevel may be null. onUnpacked returns early in that case and on the client.
        UnpackEvents.onUnpacked(self.getLevel(), self.getBlockPos(), box);
    }
}
