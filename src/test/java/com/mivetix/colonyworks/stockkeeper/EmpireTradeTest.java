/*
 * Tests the Empire trade contracts that two colonies of one owner sign between their Stock Keeper
 * huts, and the cases where signing is refused. Contracts are made in three ways: through the
 * client trade tab, through the `supplylines empire` command, or by calling
 * `TradeContracts.author` directly. Each test asks `TradeSite.pair` for its own slot, so no two
 * tests share colonies. `assertMirrored` then checks that the requester hut and the producer hut
 * each hold one half of the same contract.
 */
package com.mivetix.colonyworks.stockkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.buildings.moduleviews.EmpireTradeModuleView;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.blockui.views.BOWindow;
import com.ldtteam.structurize.client.gui.WindowSelectRes;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.research.ResearchManager;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Empire trade contracts between two colonies of one owner: the trade tab, the command, refusals. */
@ExtendWith(InHost.class)
class EmpireTradeTest {

    /**
     * Reads the contract list from the keeper's first Empire trade module; both halves of a
     * contract are read this way.
     */
    private static List<TradeContractEntry> contracts(final BuildingStockKeeper keeper) {
        return keeper.getFirstModuleOccurance(EmpireTradeModule.class).getTradeContracts();
    }

    /** The two halves of one contract: same id, requester and producer roles, each naming the other colony. */
    private static TradeContractEntry assertMirrored(final BuildingStockKeeper requester, final BuildingStockKeeper producer,
                                                     final BlockPos depot) {
        // Each side must hold exactly one contract, so this helper only fits a fresh pair right
        // after a single signing.
        assertEquals(1, contracts(requester).size());
        assertEquals(1, contracts(producer).size());
        final TradeContractEntry wanted = contracts(requester).get(0);
        final TradeContractEntry made = contracts(producer).get(0);
        assertEquals(wanted.id(), made.id());
        assertEquals(TradeContractEntry.Role.REQUESTER, wanted.role());
        assertEquals(TradeContractEntry.Role.PRODUCER, made.role());
        assertEquals(producer.getColony().getID(), wanted.counterparty().id());
        assertEquals(requester.getColony().getID(), made.counterparty().id());
        // Only the producer half is checked for the depot position; the requester half is not
        // compared here.
        assertEquals(depot, made.stampedDepotPos());
        // Returns the requester half so callers can check its quantity and item.
        return wanted;
    }

    @Test
    void tradeTabSignsAndCancelsAMirroredContract() {
        // Slot 1 puts the producer colony at x 70900 (70000 + 1 × 900) and the requester 300
        // blocks east of it.
        final TradeSite.Pair pair = TradeSite.pair(1);
        // Runs before `TradeSite.view`, which copies the building's level into the view only when
        // it creates the view.
        pair.requesterKeeper().onUpgradeComplete(null, 3);
        final IBuildingView view = TradeSite.view(pair.requesterKeeper());
        // Serialises the server module into the view, so the tab holds the server state as of this
        // call.
        final EmpireTradeModuleView tab = TradeSite.tradeTab(pair.requesterKeeper(), view);
        assertTrue(tab.isPageVisible());
        final BOWindow window = tab.getWindow();
        window.open();
        window.click("add");
        // Clicking "add" must leave an item picker as the top window; `assertInstanceOf` also
        // returns it cast, ready for `select`.
        final WindowSelectRes picker = assertInstanceOf(WindowSelectRes.class, BOWindow.getTopWindow());
        // Picking reopens the tab, which signs with the only sibling colony.
        TradeSite.asPlayer(pair.owner(), () -> picker.select(new ItemStack(Items.IRON_NUGGET), 40));
        window.close();
        final TradeContractEntry signed = assertMirrored(pair.requesterKeeper(), pair.producerKeeper(), pair.depot().getPosition());
        assertEquals(40, signed.quantity());
        assertTrue(signed.stack().is(Items.IRON_NUGGET));

        // Fills the same view's tab again from the server, so it now lists the contract just
        // signed; `tab` is reused rather than the return value.
        TradeSite.tradeTab(pair.requesterKeeper(), view);
        final BOWindow again = tab.getWindow();
        again.open();
        // The cancel click is sent as the owner, so its payload reaches the server from that
        // player.
        TradeSite.asPlayer(pair.owner(), () -> again.click("cancel"));
        again.close();
        // Cancelling from one side must remove both halves.
        assertTrue(contracts(pair.requesterKeeper()).isEmpty());
        assertTrue(contracts(pair.producerKeeper()).isEmpty());
    }

    @Test
    void commandListsAddsAndRemovesContractsForAnOperator() throws CommandSyntaxException {
        // The command's requester is the operator's first colony (here the pair's producer side), so the other
        // colony gets a depot and produces.
        final TradeSite.Pair pair = TradeSite.pair(2);
        // Places a depot in the requester colony 10 blocks east of its hut, matching the depot
        // layout that `TradeSite.pair` gives the producer.
        final BlockPos depot = TradeSite.depot(pair.requester(), pair.requesterKeeper().getPosition().offset(10, 0, 0)).getPosition();
        final CommandSourceStack operator = new CommandSourceStack("sk2", pair.owner(), 2);
        final var dispatcher = InHost.host().dispatcher();
        // The command should return 1; if it does not, the failure messages become the assertion
        // message.
        assertEquals(1, dispatcher.execute("supplylines empire add-contract " + pair.requester().getID()
                + " minecraft:overworld minecraft:gold_nugget 32", operator), operator.getFailureMessages().toString());
        // Roles are reversed from the trade-tab test: the pair's producer keeper holds the
        // requester half here.
        final TradeContractEntry signed = assertMirrored(pair.producerKeeper(), pair.requesterKeeper(), depot);
        assertEquals(32, signed.quantity());
        assertEquals(1, dispatcher.execute("supplylines empire list", operator));
        // The list command must print the new contract's id in at least one success message.
        assertTrue(operator.getSuccessMessages().stream().anyMatch(m -> m.contains(signed.id().toString())));
        // Removal takes the contract id alone and clears both halves.
        assertEquals(1, dispatcher.execute("supplylines empire remove-contract " + signed.id(), operator));
        assertTrue(contracts(pair.requesterKeeper()).isEmpty());
        assertTrue(contracts(pair.producerKeeper()).isEmpty());
    }

    @Test
    void removedDepotHandsItsContractToAnotherThenSuspendsIt() {
        final TradeSite.Pair pair = TradeSite.pair(9);
        // A second depot in the producer colony, 6 blocks south of the first, gives the contract
        // somewhere to move.
        final BuildingFreightDepot second = TradeSite.depot(pair.producer(), pair.depot().getPosition().offset(0, 0, 6));
        // Signs directly through `TradeContracts`, bypassing the tab and the command.
        final TradeContractEntry wanted = TradeContracts.author(pair.requester(), pair.producer(), new ItemStack(Items.SPIDER_EYE), 16)
                .requesterEntry();
        // Ties go to the lowest position, so the removed depot would win the re-homing if it were still ranked.
        final BuildingFreightDepot first = wanted.stampedDepotPos().equals(second.getPosition()) ? second : pair.depot();
        final BuildingFreightDepot other = first == second ? pair.depot() : second;
        // Destroying the stamped depot should move the contract to the remaining depot without
        // suspending it.
        first.destroy();
        assertEquals(other.getPosition(), wanted.stampedDepotPos());
        assertFalse(wanted.suspended());
        // With no depot left, the same requester entry must now report the contract as suspended.
        other.destroy();
        assertTrue(wanted.suspended(), "the requester's mirror shows the suspension");
    }

    @Test
    void authoringRefusesOtherEmpiresUncharteredColoniesAndFullDepots() {
        final TradeSite.Pair pair = TradeSite.pair(8);
        final ItemStack item = new ItemStack(Items.SPIDER_EYE);
        // The stranger colony has no owner but does have the research, so the only check that can
        // fail against it is the empire check.
        final IColony stranger = IColonyManager.getInstance().createColony(TradeSite.level(), new BlockPos(77500, 64, 71000),
                null, "stranger", "ColonyWorks");
        ((ResearchManager.ResearchEffectManager) stranger.getResearchManager().getResearchEffects()).applyEffect(ResearchEffects.EMPIRE_TRADE, 1);
        assertEquals(TradeContracts.AuthorResult.NOT_SAME_EMPIRE, TradeContracts.author(pair.requester(), stranger, item, 8).result());
        // 28 stacks of 64 do not fit the stage's 27 empty slots; 27 stacks do.
        assertEquals(TradeContracts.AuthorResult.NO_DEPOT_SPACE, TradeContracts.author(pair.requester(), pair.producer(), item, 28 * 64).result());
        // 27 × 64 = 1728 items fill the 27 slots exactly, so this contract is accepted and stays
        // in place for the next check.
        assertEquals(TradeContracts.AuthorResult.OK, TradeContracts.author(pair.requester(), pair.producer(), item, 27 * 64).result());
        // A second contract for the same item from the same requester is refused while the
        // 1728-item contract exists.
        assertEquals(TradeContracts.AuthorResult.ITEM_CONFLICT_REQUESTER, TradeContracts.author(pair.requester(), pair.producer(), item, 1).result());
        // Owned by the pair's owner but never given the EMPIRE_TRADE effect that `TradeSite`
        // colonies receive.
        final IColony unchartered = IColonyManager.getInstance().createColony(TradeSite.level(), new BlockPos(77800, 64, 71000),
                pair.owner(), "unchartered", "ColonyWorks");
        assertEquals(TradeContracts.AuthorResult.REQUESTER_UNCHARTERED, TradeContracts.author(unchartered, pair.producer(), item, 1).result());
    }
}
