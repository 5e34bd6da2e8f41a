// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Player): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: a game profile, an inventory and a permission level. Messages sent to the player are
 * recorded in order (see {@link #getReceivedMessages()}).
 */
public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("player");
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final List<Component> receivedMessages = new ArrayList<>();
    private int permissionLevel;

    protected Player(Level level, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** Action-bar ({@code overlay}) and chat messages are both recorded. */
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    /** Stand-in only: every message sent to this player so far, oldest first. */
    public List<Component> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Stand-in only: the operator level (0 to 4) this player has. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Drops the stack at the player's feet (it is added to the level). */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level, getX(), getY(), getZ(), stack);
        if (level != null) level.addFreshEntity(entity);
        return entity;
    }
}
