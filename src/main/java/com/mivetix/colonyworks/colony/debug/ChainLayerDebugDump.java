package com.mivetix.colonyworks.colony.debug;

import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.ITransport;
import com.minecolonies.api.colony.IColony;

import java.util.List;
import java.util.StringJoiner;

import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Text dump of a colony's chain/transport layer to the log.
 *
 * <p>Pure formatter over a {@link DeliveryRouter}: gathers no state itself. It prints the router's
 * {@link DeliveryRouter#chainEarmarkSnapshot} / {@link DeliveryRouter#inFlightSnapshot}
 * / {@link DeliveryRouter#terminalCacheSnapshot} diagnostics plus its {@link DeliveryRouter#colonyHasChainInfra}
 * / {@link DeliveryRouter#getTransports} gate state.
 */
public final class ChainLayerDebugDump {

    /**
     * Static-only utility; never instantiated.
     */
    private ChainLayerDebugDump() {
    }

    /**
     * Logs a readable dump of the colony's chain/transport layer — earmarks, in-flight deliveries,
     * the terminal cache, and the infra gate state — at INFO. Does nothing for a {@code null} colony
     * or logger; a {@code null} router logs a placeholder line.
     *
     * @param colony the colony to inspect
     * @param router its {@link DeliveryRouter} (holds the chain state), or {@code null} if none
     * @param log    logger to print to
     */
    public static void dumpToLog(IColony colony, DeliveryRouter router, Logger log) {
        // Nothing is logged for a null colony or logger, not even the start marker.
        if (colony == null || log == null) {
            return;
        }
        int colonyId = colony.getID();
        log.info("[ColonyWorks] ===== DUMP chain layer (colony {}) =====", colonyId);
        // The END marker is still written on this early exit, so every START line in the log has a
        // matching END.
        if (router == null) {
            log.info("[ColonyWorks]   <no DeliveryRouter for this colony>");
            log.info("[ColonyWorks] ===== END DUMP chain layer (colony {}) =====", colonyId);
            return;
        }

        Level level = colony.getWorld();
        // Without a world, tick 0 is passed to the two time-aware snapshots below. Any age they
        // derive from it is then measured against 0 rather than real game time.
        long now = level == null ? 0L : level.getGameTime();

        // gate: infra check, registered transports and the CHAIN_OUT_BIN flag.
        StringJoiner transports = new StringJoiner(", ");
        // An empty transport list prints as "transports=[]".
        for (ITransport t : router.getTransports()) {
            transports.add(t.name());
        }
        log.info("[ColonyWorks]   gate: colonyHasChainInfra={} transports=[{}] CHAIN_OUT_BIN={}",
            router.colonyHasChainInfra(), transports.toString(), MaterialsLedger.CHAIN_OUT_BIN);

        List<String> earmarks = router.chainEarmarkSnapshot(now);
        log.info("[ColonyWorks]   earmarks (held-accumulate): {}", earmarks.size());
        for (String s : earmarks) {
            log.info("[ColonyWorks]     {}", s);
        }

        // Unlike the earmark and cache snapshots, the in-flight snapshot takes no tick.
        List<String> inFlight = router.inFlightSnapshot();
        log.info("[ColonyWorks]   inFlight (dispatched): {}", inFlight.size());
        for (String s : inFlight) {
            log.info("[ColonyWorks]     {}", s);
        }

        List<String> cache = router.terminalCacheSnapshot(now);
        log.info("[ColonyWorks]   terminalCache: {} building(s)", cache.size());
        for (String s : cache) {
            log.info("[ColonyWorks]     {}", s);
        }

        log.info("[ColonyWorks] ===== END DUMP chain layer (colony {}) =====", colonyId);
    }
}
