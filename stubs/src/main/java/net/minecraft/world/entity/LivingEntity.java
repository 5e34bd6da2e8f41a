// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.LivingEntity): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with hands. Swinging is only recorded. */
public abstract class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /**
     * This stub only records the hand; Minecraft also restarts the swing animation and sends it to
     * nearby clients.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingingArm = hand;
    }
}
