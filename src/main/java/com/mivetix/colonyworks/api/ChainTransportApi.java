package com.mivetix.colonyworks.api;

import com.mivetix.colonyworks.colony.transport.ChainTransport;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.location.ILocation;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public integration surface for other mods.
 *
 * <p>This class is a stateless delegate. Answers are computed on every call and are not cached,
 * so a result may differ between calls as the world changes.</p>
 */
public final class ChainTransportApi {

    /**
     * Static entry point only; the class is never instantiated.
     */
    private ChainTransportApi() {
    }

    /**
     * Predicts whether ColonyWorks will carry this {@code (source, target, stack)} transfer through
     * a chain, using the same structural eligibility check ColonyWorks runs itself.
     *
     * @param colony the colony the transfer belongs to; may be {@code null}
     * @param source origin location of the request
     * @param target consumer (intake) location of the request
     * @param stack  the requested item stack
     * @return {@code true} iff the transfer is structurally eligible for chain carry
     */
    public static boolean willChainCarry(@Nullable IColony colony, @NotNull ILocation source,
                                         @NotNull ILocation target, @NotNull ItemStack stack) {
        // Passes all four arguments straight to ChainTransport.structuralEligible, including a
        // null colony, so null handling and the answer are exactly that check's. Nothing is
        // stored, so calling twice can give different results.
        return ChainTransport.structuralEligible(colony, source, target, stack);
    }

}
