/*
 * Runs trade contracts between two colonies built by TradeSite, with ticks driving the keepers.
 * The first test stocks the producer keeper's rack through its own Stack request. It then expects
 * 20 gold nuggets to end up in the requester's rack, with the producer rack, the stage and the hop
 * ledger empty and the inter-colony delivery milestone fired once. The second test expects a
 * contract whose producer has no export stock to raise a source-dry interaction that stays until
 * the contract is cancelled. The third shortens the speculative check interval and expects stock
 * placed on the stage to be noticed within a few intervals.
 */
package com.mivetix.colonyworks.stockkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.colony.interaction.InteractionValidators;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.config.ModConfig;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A contract runs between two colonies: staging, pull, arrival, a dry source, the probe interval. */
@ExtendWith(InHost.class)
class ContractFlowTest {

    /**
     * Authors a gold-nugget contract from requester to producer and fails the test unless the
     * result is OK; the requester entry id returned is what cancel needs later.
     */
    private static UUID sign(final TradeSite.Pair pair, final int quantity) {
        final var authored = TradeContracts.author(pair.requester(), pair.producer(), new ItemStack(Items.GOLD_NUGGET), quantity);
        assertEquals(TradeContracts.AuthorResult.OK, authored.result());
        return authored.requesterEntry().id();
    }

    /**
     * Looks for a StandardInteraction whose validator text is a translation with the SOURCE_DRY
     * key.
     */
    private static boolean hasSourceDry(final CitizenData citizen) {
        return citizen.getInteractions().stream().anyMatch(i -> i instanceof StandardInteraction s
                && s.getValidator().getContents() instanceof TranslatableContents t && t.getKey().equals(InteractionValidators.SOURCE_DRY));
    }

    @Test
    void contractStockIsStagedPulledAndReportedOnArrival() {
        // Each test builds its own pair with a distinct index and lays out the export and inbound
        // lines.
        final TradeSite.Pair pair = TradeSite.pair(3);
        final BlockPos producerRack = TradeSite.exportLine(pair);
        final BlockPos requesterRack = TradeSite.inboundLine(pair);
        // The listener counts INTERCOLONY_DELIVERY milestones for the pair's owner and is read
        // back with fires.
        final var delivered = TradeSite.listen(pair.owner(), Milestones.INTERCOLONY_DELIVERY);
        sign(pair, 20);
        TradeSite.hire(pair.producerKeeper());
        TradeSite.hire(pair.requesterKeeper());
        // Both keepers are hired and given 40 ticks to act on the new contract.
        InHost.tick(40);

        // The producer keeper asked its colony for the contract stock; a courier brings it to the keeper's rack.
        final IToken<?> token = pair.producerKeeper().getOpenRequestsByRequestableType().get(TypeToken.of(Stack.class)).iterator().next();
        final IRequest<?> request = pair.producer().getRequestManager().getRequestForToken(token);
        assertEquals(20, ((Stack) request.getRequest()).getCount());
        // The test does the courier's work itself: it puts the 20 nuggets on the rack, records
        // them as delivered and completes the request.
        ItemHandlerHelper.insertItemStacked(TradeSite.inventory(producerRack), new ItemStack(Items.GOLD_NUGGET, 20), false);
        request.addDelivery(new ItemStack(Items.GOLD_NUGGET, 20));
        pair.producer().getRequestManager().updateRequestState(token, RequestState.COMPLETED);

        // After 600 ticks all 20 nuggets should have left the producer rack and passed through the
        // stage.
        InHost.tick(600);
        assertEquals(0, TradeSite.count(producerRack, Items.GOLD_NUGGET));
        assertEquals(0, TradeSite.count(pair.stage(), Items.GOLD_NUGGET));
        // The hop to the depot was drained when it arrived at the stage.
        assertEquals(0, pair.producerKeeper().getFirstModuleOccurance(EmpireTradeModule.class).hopLedger()
                .inHopOf(new ItemMatch.ItemStackKey(new ItemStack(Items.GOLD_NUGGET))));
        assertEquals(20, TradeSite.count(requesterRack, Items.GOLD_NUGGET));
        assertEquals(1, TradeSite.fires(delivered));
    }

    @Test
    void drySourceRaisesAndKeepsSourceDryUntilTheContractEnds() {
        final TradeSite.Pair pair = TradeSite.pair(4);
        final UUID contract = sign(pair, 16);
        final CitizenData keeper = TradeSite.hire(pair.requesterKeeper());
        InHost.tick(30);
        // No export stock exists here, so within 30 ticks the requester keeper flags the source as
        // dry and the citizen gets the interaction.
        assertTrue(pair.requesterKeeper().hasDryContractSource());
        assertTrue(hasSourceDry(keeper));
        InHost.tick(300);
        // 300 more ticks don't clear the interaction while the contract stands.
        assertTrue(hasSourceDry(keeper));
        TradeContracts.cancel(pair.requester(), contract);
        InHost.tick(30);
        // Cancelling the contract clears the interaction within 30 ticks.
        assertFalse(hasSourceDry(keeper));
    }

    @Test
    void dryContractIsProbedAgainAfterTheConfiguredInterval() {
        InHost.host();
        // Checks that the mod registered SERVER_SPEC under the file name supplylines-server.toml
        // before reading a value from it.
        assertTrue(ModList.get().getModContainerById("colonyworks").orElseThrow().getConfigs().stream()
                .anyMatch(c -> c.getFileName().equals("supplylines-server.toml") && c.getSpec() == ModConfig.SERVER_SPEC));
        // The configured interval is saved and restored in finally, so later tests see the real
        // value even if an assertion fails.
        final int interval = ModConfig.SERVER.speculativeCheckIntervalTicks.get();
        try {
            ModConfig.SERVER.speculativeCheckIntervalTicks.set(20);
            final TradeSite.Pair pair = TradeSite.pair(5);
            sign(pair, 16);
            TradeSite.hire(pair.requesterKeeper());
            InHost.tick(30);
            assertTrue(pair.requesterKeeper().hasDryContractSource());
            // 16 nuggets are put on the stage after the source has been flagged dry.
            ItemHandlerHelper.insertItemStacked(TradeSite.inventory(pair.stage()), new ItemStack(Items.GOLD_NUGGET, 16), false);
            InHost.tick(45);
            // 45 ticks cover more than two 20-tick intervals, enough for a new probe to take the
            // stage stock and clear the dry flag.
            assertEquals(0, TradeSite.count(pair.stage(), Items.GOLD_NUGGET));
            assertFalse(pair.requesterKeeper().hasDryContractSource());
        } finally {
            ModConfig.SERVER.speculativeCheckIntervalTicks.set(interval);
        }
    }
}
