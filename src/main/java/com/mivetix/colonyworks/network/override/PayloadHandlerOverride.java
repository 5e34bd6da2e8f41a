/*
 * Swaps the server-side handlers of four MineColonies play payloads for the methods in
 * EmpireHandlers. install finds the PLAY map in NeoForge's registration table and, for each id,
 * stores a registration that copies every part of the old one except the handler. It sets
 * installed only when all four swaps succeed, so after a partial or failed run a later install
 * call tries again and re-swaps the ids that had already been done.
 */
package com.mivetix.colonyworks.network.override;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces four MineColonies payload handlers ({@code create_colony},
 * {@code get_colony_info}, {@code colony_abandon_own}, {@code colony_delete_own})
 * by mutating NeoForge's {@code NetworkRegistry.PAYLOAD_REGISTRATIONS} map
 * directly. The field is not public, so it is reached through reflection;
 * each registration is swapped for a copy carrying the new handler.
 */
public final class PayloadHandlerOverride
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PayloadHandlerOverride.class);

    /**
     * Keys must equal the ids MineColonies registers, since lookup goes by map equality.
     */
    private static final ResourceLocation CREATE_COLONY    = ResourceLocation.fromNamespaceAndPath("minecolonies", "create_colony");
    private static final ResourceLocation GET_COLONY_INFO  = ResourceLocation.fromNamespaceAndPath("minecolonies", "get_colony_info");
    private static final ResourceLocation ABANDON_OWN      = ResourceLocation.fromNamespaceAndPath("minecolonies", "colony_abandon_own");
    private static final ResourceLocation DELETE_OWN       = ResourceLocation.fromNamespaceAndPath("minecolonies", "colony_delete_own");

    /**
     * Set only after a fully successful pass; read and written only inside the synchronized
     * install, which keeps concurrent calls from racing.
     */
    private static boolean installed = false;

    private PayloadHandlerOverride() {}

    /**
     * Idempotent installer. Once all four handlers have been swapped, further
     * calls do nothing.
     */
    public static synchronized void install()
    {
        if (installed) return;
        try
        {
            Map<ResourceLocation, PayloadRegistration<?>> playMap = getPlayRegistrations();
            // &= instead of && lets every replace run even after one fails; the swaps that worked
            // stay in place.
            boolean ok = true;
            ok &= replace(playMap, CREATE_COLONY,    EmpireHandlers::handleCreateColony);
            ok &= replace(playMap, GET_COLONY_INFO,  EmpireHandlers::handleGetColonyInfo);
            ok &= replace(playMap, ABANDON_OWN,      EmpireHandlers::handleAbandonOwn);
            ok &= replace(playMap, DELETE_OWN,       EmpireHandlers::handleDeleteOwn);
            if (ok)
            {
                installed = true;
                LOGGER.info("[ColonyWorks] Empire payload overrides installed (create_colony, get_colony_info, colony_abandon_own, colony_delete_own)");
            }
            else
            {
                LOGGER.error("[ColonyWorks] Empire payload overrides partially installed — check log for missing MC handlers");
            }
        }
        catch (Throwable t)
        {
            // Reflection failures and a missing PLAY map end here and leave installed false.
            LOGGER.error("[ColonyWorks] PayloadHandlerOverride.install failed; multi-colony founding will be blocked by MC's gate", t);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ResourceLocation, PayloadRegistration<?>> getPlayRegistrations() throws ReflectiveOperationException
    {
        // The field is static, so get(null) reads it; the unchecked cast assumes a map of maps
        // keyed by protocol and payload id.
        Field f = NetworkRegistry.class.getDeclaredField("PAYLOAD_REGISTRATIONS");
        f.setAccessible(true);
        Map<ConnectionProtocol, Map<ResourceLocation, PayloadRegistration<?>>> all =
            (Map<ConnectionProtocol, Map<ResourceLocation, PayloadRegistration<?>>>) f.get(null);

        Map<ResourceLocation, PayloadRegistration<?>> play = all.get(ConnectionProtocol.PLAY);
        // A missing PLAY entry becomes an exception, which install's catch logs.
        if (play == null)
        {
            throw new IllegalStateException("NeoForge PLAY payload map missing");
        }
        return play;
    }

    private static boolean replace(
        Map<ResourceLocation, PayloadRegistration<?>> playMap,
        ResourceLocation id,
        IPayloadHandler<? extends CustomPacketPayload> newHandler)
    {
        // An id with no registration is logged and skipped, and install then counts the pass as
        // partial.
        PayloadRegistration<?> original = playMap.get(id);
        if (original == null)
        {
            LOGGER.warn("[ColonyWorks] No MC registration for {} — leaving in place", id);
            return false;
        }
        LOGGER.info("[ColonyWorks] Swapping payload handler for {} (was {})", id, original.handler().getClass().getName());
        // The raw type lets the wildcard handler fit. Type, codec, protocols, flow, version and
        // the optional flag are carried over unchanged.
        @SuppressWarnings({"unchecked", "rawtypes"})
        PayloadRegistration replacement = new PayloadRegistration(
            original.type(),
            original.codec(),
            newHandler,
            original.protocols(),
            original.flow(),
            original.version(),
            original.optional());
        // put overwrites the entry in NeoForge's own map, so the registry now holds the new
        // handler for this id.
        playMap.put(id, replacement);
        return true;
    }
}
