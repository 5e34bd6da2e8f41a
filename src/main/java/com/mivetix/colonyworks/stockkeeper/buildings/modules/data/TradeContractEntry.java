package com.mivetix.colonyworks.stockkeeper.buildings.modules.data;

import com.mivetix.colonyworks.api.ColonyRef;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * One Empire trade contract owned by the Stockkeeper building.
 *
 * <p>Holds a UUID id, a {@link Role} naming which side this stockkeeper's colony plays,
 * the counterparty {@link ColonyRef}, the tracked item stack (count 1), a
 * {@code quantity} of at least 1, and the stamped depot block position.
 *
 * <p>{@code enabled} is the user on/off switch; {@code suspended} is a separate flag
 * that can be set without touching {@code enabled}. {@link #active()} is
 * {@code enabled && !suspended}.
 *
 * <p>The stack travels through {@link ItemStack#OPTIONAL_STREAM_CODEC} on the network
 * and {@code ItemStack.save/parseOptional} in NBT.
 */
public final class TradeContractEntry {

    // NBT tags.
    private static final String TAG_ID = "id";
    private static final String TAG_COUNTERPARTY = "cp";
    private static final String TAG_ROLE = "role";
    private static final String TAG_STACK = "stk";
    private static final String TAG_QUANTITY = "qty";
    private static final String TAG_DEPOT = "depot";
    private static final String TAG_ENABLED = "en";
    private static final String TAG_SUSPENDED = "sus";

    /** Present only on legacy entries that carried an interval; such entries are not loaded. */
    private static final String LEGACY_TAG_INTERVAL = "iv";

    /** Which side this stockkeeper's colony plays in the contract. */
    public enum Role { REQUESTER, PRODUCER }

    private final UUID id;
    private final ColonyRef counterparty;
    private final Role role;
    private final ItemStack stack;
    private int quantity;
    /** The depot position this contract is stamped with. */
    private BlockPos stampedDepotPos;

    private boolean enabled;
    private boolean suspended;

    public TradeContractEntry(UUID id, ColonyRef counterparty, Role role, ItemStack stack,
                              int quantity, BlockPos stampedDepotPos, boolean enabled, boolean suspended) {
        this.id = id;
        this.counterparty = counterparty;
        this.role = role;
        // Copy at count 1 so later changes to the caller's stack don't reach this entry, and the
        // tracked item always has count 1.
        this.stack = stack.copyWithCount(1);
        // Quantity is never below 1: zero or negative input, including the 0 that a missing NBT
        // tag reads as, becomes 1.
        this.quantity = Math.max(1, quantity);
        this.stampedDepotPos = stampedDepotPos;
        this.enabled = enabled;
        this.suspended = suspended;
    }

    // --- Accessors -----------------------------------------------------------

    public UUID id() {
        return id;
    }

    public ColonyRef counterparty() {
        return counterparty;
    }

    public Role role() {
        return role;
    }

    /**
     * The tracked item, {@code count == 1}.
     */
    public ItemStack stack() {
        return stack;
    }

    public int quantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        // Same floor of 1 as the constructor.
        this.quantity = Math.max(1, quantity);
    }

    /** The stamped depot block position. */
    public BlockPos stampedDepotPos() {
        return stampedDepotPos;
    }

    /** Re-stamp the depot position. */
    public void restamp(BlockPos depotPos) {
        this.stampedDepotPos = depotPos;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean suspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Whether this contract is active: {@code enabled && !suspended}.
     */
    public boolean active() {
        return enabled && !suspended;
    }

    // --- NBT -----------------------------------------------------------------

    public CompoundTag toNbt(HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        t.putUUID(TAG_ID, id);
        t.put(TAG_COUNTERPARTY, counterparty.toNbt());
        // Stored by name, so Role constants can be reordered without touching saves, but renaming
        // one makes old entries fail to load.
        t.putString(TAG_ROLE, role.name());
        t.put(TAG_STACK, stack.save(provider));
        t.putInt(TAG_QUANTITY, quantity);
        t.putLong(TAG_DEPOT, stampedDepotPos.asLong());
        t.putBoolean(TAG_ENABLED, enabled);
        t.putBoolean(TAG_SUSPENDED, suspended);
        return t;
    }

    /**
     * Deserialize, or {@code null} if the stack is empty, the role unknown, the role or
     * id missing, or the tag is a legacy entry carrying an interval.
     */
    @org.jetbrains.annotations.Nullable
    public static TradeContractEntry fromNbt(HolderLookup.Provider provider, CompoundTag tag) {
        // Legacy interval entries and tags without a role or UUID id are dropped here, before any
        // parsing.
        if (tag.contains(LEGACY_TAG_INTERVAL) || !tag.contains(TAG_ROLE) || !tag.hasUUID(TAG_ID)) {
            return null;
        }
        try {
            // An unknown role name throws IllegalArgumentException, which the catch below turns
            // into null.
            Role role = Role.valueOf(tag.getString(TAG_ROLE));
            ColonyRef counterparty = ColonyRef.fromNbt(tag.getCompound(TAG_COUNTERPARTY));
            ItemStack stack = ItemStack.parseOptional(provider, tag.getCompound(TAG_STACK));
            // An empty stack means nothing to track, so the entry is dropped rather than kept with
            // an empty item.
            if (stack.isEmpty()) {
                return null;
            }
            // Missing quantity, enabled or suspended tags read as 0 or false; quantity then goes
            // through the constructor's floor of 1.
            return new TradeContractEntry(
                    tag.getUUID(TAG_ID),
                    counterparty,
                    role,
                    stack,
                    tag.getInt(TAG_QUANTITY),
                    BlockPos.of(tag.getLong(TAG_DEPOT)),
                    tag.getBoolean(TAG_ENABLED),
                    tag.getBoolean(TAG_SUSPENDED));
        } catch (IllegalArgumentException bad) {
            return null;
        }
    }

    // --- Network codec -------------------------------------------------------

    /** Wire codec; {@code stack} uses the optional item stream codec. */
    public void toBuf(RegistryFriendlyByteBuf buf) {
        // Field order here must match fromBuf exactly; any change needs both sides updated
        // together.
        buf.writeUUID(id);
        // The counterparty goes out as its int id, then its dimension location; fromBuf rebuilds
        // the key under Registries.DIMENSION.
        buf.writeInt(counterparty.id());
        buf.writeResourceLocation(counterparty.dim().location());
        // writeEnum sends the ordinal, so reordering Role changes what the other side decodes.
        buf.writeEnum(role);
        // The optional codec also accepts an empty stack, unlike fromNbt, which rejects one.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
        buf.writeInt(quantity);
        buf.writeBlockPos(stampedDepotPos);
        buf.writeBoolean(enabled);
        buf.writeBoolean(suspended);
    }

    public static TradeContractEntry fromBuf(RegistryFriendlyByteBuf buf) {
        UUID id = buf.readUUID();
        ColonyRef counterparty = new ColonyRef(
                buf.readInt(),
                ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation()));
        Role role = buf.readEnum(Role.class);
        ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        int quantity = buf.readInt();
        BlockPos depot = buf.readBlockPos();
        boolean enabled = buf.readBoolean();
        boolean suspended = buf.readBoolean();
        // The constructor applies the quantity floor and count-1 copy to wire data too.
        return new TradeContractEntry(id, counterparty, role, stack, quantity, depot, enabled, suspended);
    }
}
