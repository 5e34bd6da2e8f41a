package com.mivetix.colonyworks.colony.transport;

import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks a building as a participant in the ColonyWorks chain network.
 *
 * <p>The terminal accessors delegate to {@link ChainTerminals} against {@link #chainHost()}, and
 * {@link #chainEnabled()} defaults to {@code true}.</p>
 *
 * @see ChainTerminals
 */
public interface IChainNetworkCapable {

    /**
     * Longest readable address {@link #computeAddress} returns; longer ones fall back to a hashed form.
     */
    int MAX_ADDRESS_LENGTH = 25;

    /**
     * The building this chain participant belongs to.
     *
     * @return the host building
     */
    @NotNull
    IBuilding chainHost();

    /**
     * Whether a chain terminal is present for this host. Delegates to
     * {@link ChainTerminals#hasChainTerminal} against {@link #chainHost()}.
     *
     * @return whether a chain terminal is present for this host
     */
    default boolean hasChainTerminal() {
        return ChainTerminals.hasChainTerminal(chainHost());
    }

    /**
     * The host's inbound terminal position. Delegates to {@link ChainTerminals#inboundTerminalPos}.
     *
     * @return the inbound terminal's position, or {@code null} when there is none
     * @see ChainTerminals
     */
    @Nullable
    default BlockPos inboundTerminalPos() {
        return ChainTerminals.inboundTerminalPos(chainHost());
    }

    /**
     * Per-host chain enable. Defaulted {@code true}.
     *
     * @return whether this host's chain is enabled
     */
    default boolean chainEnabled() {
        // Override to turn the chain off for one host. By default every participant is enabled.
        return true;
    }

    /**
     * Derive a chain address from a dimension and anchor position. The preferred form is the readable
     * {@code cw:x,y,z} with '-' replaced by '_'. If that exceeds {@link #MAX_ADDRESS_LENGTH}, it falls back to
     * {@code cw} followed by a base-36 hash of the anchor position and dimension.
     */
    @NotNull
    static String computeAddress(@NotNull ResourceKey<Level> dimension, @NotNull BlockPos anchor) {
        // Minus signs become underscores. For example, anchor (-120, 64, 3400) gives
        // "cw:_120,64,3400", 15 characters, which is kept.
        final String readable = ("cw:" + anchor.getX() + "," + anchor.getY() + "," + anchor.getZ()).replace('-', '_');
        // The limit is inclusive. (-12345678, 100, -12345678) yields 26 characters and falls
        // through to the hashed form.
        if (readable.length() <= MAX_ADDRESS_LENGTH) return readable;
        // Too long: 64-bit mix of the packed position and the dimension id, rendered as unsigned base 36.
        final long mix = anchor.asLong() * 0x9E3779B97F4A7C15L + dimension.location().toString().hashCode();
        // Unsigned rendering never yields '-'. A 64-bit value is at most 13 base-36 digits, so the
        // result is at most 15 characters, within MAX_ADDRESS_LENGTH.
        return "cw" + Long.toUnsignedString(mix, 36);
    }

}
