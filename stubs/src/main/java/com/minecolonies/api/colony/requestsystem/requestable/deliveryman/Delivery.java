// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery): plain replacement for the stand-in host; only what the mod calls.
// The mod's DeliveryNbtMixin injects into the two static NBT methods: keep their names, descriptors and NBT keys.
package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Carry {@code stack} from {@code start} to {@code target}. */
public class Delivery extends AbstractDeliverymanRequestable {
    private static final String NBT_START = "Start";
    private static final String NBT_TARGET = "Target";
    private static final String NBT_STACK = "Stack";
    private static final String NBT_PRIORITY = "Priority";

    private final ILocation start;
    private final ILocation target;
    private final ItemStack stack;

    public Delivery(final ILocation start, final ILocation target, final ItemStack stack, final int priority) {
        super(priority);
        this.start = start;
        this.target = target;
        this.stack = stack;
    }

    public ILocation getStart() {
        return start;
    }

    public ILocation getTarget() {
        return target;
    }

    public ItemStack getStack() {
        return stack;
    }

    /** Start and Target through the controller, Stack as an item-stack tag, Priority through the controller. */
    public static CompoundTag serialize(final HolderLookup.Provider provider, final IFactoryController controller, final Delivery delivery) {
        final CompoundTag nbt = new CompoundTag();
        nbt.put(NBT_START, controller.serializeTag(provider, delivery.getStart()));
        nbt.put(NBT_TARGET, controller.serializeTag(provider, delivery.getTarget()));
        nbt.put(NBT_STACK, delivery.getStack().saveOptional(provider));
        nbt.put(NBT_PRIORITY, controller.serializeTag(provider, delivery.getPriority()));
        return nbt;
    }

    public static Delivery deserialize(final HolderLookup.Provider provider, final IFactoryController controller, final CompoundTag nbt) {
        final ILocation start = controller.deserializeTag(provider, nbt.getCompound(NBT_START));
        final ILocation target = controller.deserializeTag(provider, nbt.getCompound(NBT_TARGET));
        final ItemStack stack = ItemStack.parseOptional(provider, nbt.getCompound(NBT_STACK));
        final Integer priority = controller.deserializeTag(provider, nbt.getCompound(NBT_PRIORITY));
        return new Delivery(start, target, stack, priority);
    }

    public static void serialize(final IFactoryController controller, final RegistryFriendlyByteBuf buffer, final Delivery delivery) {
        controller.serialize(buffer, delivery.getStart());
        controller.serialize(buffer, delivery.getTarget());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, delivery.getStack());
        buffer.writeInt(delivery.getPriority());
    }

    public static Delivery deserialize(final IFactoryController controller, final RegistryFriendlyByteBuf buffer) {
        final ILocation start = controller.deserialize(buffer);
        final ILocation target = controller.deserialize(buffer);
        final ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        return new Delivery(start, target, stack, buffer.readInt());
    }

    @Override
    public String toString() {
        return "Delivery{" + stack + " " + start + " -> " + target + " prio " + priority + "}";
    }
}
