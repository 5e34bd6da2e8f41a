package com.mivetix.colonyworks.mixin;

import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.util.ItemStackUtils;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Preserves item counts above 99 across the NBT round-trip of
 * {@link Delivery}.
 *
 * <p>Oversized stacks are written at count 1 with the true count stored in
 * a {@code cw_big_count} int inside the Stack compound; on read, a Stack
 * compound carrying that key gets its true count restored. Counts of 99 or
 * less, and compounds without the key, take the normal path.
 */
@Mixin(value = Delivery.class, remap = false)
public abstract class DeliveryNbtMixin {

    /** Compound key for the true stack count. */
    private static final String CW_BIG_COUNT = "cw_big_count";

    /** Largest count left to the normal serializer. */
    private static final int VANILLA_CODEC_MAX = 99;

    // Delivery's NBT keys.
    private static final String NBT_START = "Start";
    /**
     * These must equal Delivery's own keys. The read side looks for the marker under Stack in
     * every compound, including ones the normal serializer wrote.
     */
    private static final String NBT_TARGET = "Target";
    private static final String NBT_STACK = "Stack";
    private static final String NBT_PRIORITY = "Priority";

    /**
     * Oversized counts only: writes Start, Target, Stack and Priority, with
     * the stack saved at count 1 and its true count stamped alongside.
     */
    @Inject(
            method =
                    "serialize(Lnet/minecraft/core/HolderLookup$Provider;"
                            + "Lcom/minecolonies/api/colony/requestsystem/factory/IFactoryController;"
                            + "Lcom/minecolonies/api/colony/requestsystem/requestable/deliveryman/Delivery;)"
                            + "Lnet/minecraft/nbt/CompoundTag;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void colonyworks$serializeBigCount(
            HolderLookup.Provider provider,
            IFactoryController controller,
            Delivery delivery,
            CallbackInfoReturnable<CompoundTag> cir) {
        ItemStack stack = delivery.getStack();
        // Returning without cancelling lets the original serialize run. A stack of 64 takes that
        // path, while one of 100 is written below.
        if (stack.isEmpty() || stack.getCount() <= VANILLA_CODEC_MAX) {
            return;
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put(NBT_START, controller.serializeTag(provider, delivery.getStart()));
        nbt.put(NBT_TARGET, controller.serializeTag(provider, delivery.getTarget()));

        // Save a count-1 copy so the stored count stays in range.
        Tag scratchTag = stack.copyWithCount(1).saveOptional(provider);
        // If the saved tag is not a compound, no marker is added, and on reading the stack is left
        // to the normal deserializer.
        if (scratchTag instanceof CompoundTag scratch) {
            scratch.putInt(CW_BIG_COUNT, stack.getCount());
        }
        nbt.put(NBT_STACK, scratchTag);

        nbt.put(NBT_PRIORITY, controller.serializeTag(provider, delivery.getPriority()));
        // Setting the return value cancels the original serialize, so it never sees the oversized
        // count.
        cir.setReturnValue(nbt);
    }

    /**
     * Mirrors the serialize side: a compound carrying {@code cw_big_count}
     * inside its Stack group is rebuilt with the true count. Everything else
     * falls through to the normal deserializer.
     */
    @Inject(
            method =
                    "deserialize(Lnet/minecraft/core/HolderLookup$Provider;"
                            + "Lcom/minecolonies/api/colony/requestsystem/factory/IFactoryController;"
                            + "Lnet/minecraft/nbt/CompoundTag;)"
                            + "Lcom/minecolonies/api/colony/requestsystem/requestable/deliveryman/Delivery;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void colonyworks$deserializeBigCount(
            HolderLookup.Provider provider,
            IFactoryController controller,
            CompoundTag nbt,
            CallbackInfoReturnable<Delivery> cir) {
        // getCompound yields an empty compound when Stack is absent, so a missing Stack also falls
        // through to the normal path.
        CompoundTag compound = nbt.getCompound(NBT_STACK);
        if (!compound.contains(CW_BIG_COUNT)) {
            return;
        }
        ILocation start =
                (ILocation) controller.deserializeTag(provider, nbt.getCompound(NBT_START));
        ILocation target =
                (ILocation) controller.deserializeTag(provider, nbt.getCompound(NBT_TARGET));
        // The stored stack has count 1. The true count is applied only to a non-empty result, so
        // an empty stack stays empty.
        ItemStack stack = ItemStackUtils.deserializeFromNBT(compound, provider);
        if (!stack.isEmpty()) {
            stack.setCount(compound.getInt(CW_BIG_COUNT));
        }
        // The controller must return an Integer for the priority tag, or this cast throws.
        int priority =
                (Integer) controller.deserializeTag(provider, nbt.getCompound(NBT_PRIORITY));
        // Setting the return value cancels the original deserialize.
        cir.setReturnValue(new Delivery(start, target, stack, priority));
    }
}
