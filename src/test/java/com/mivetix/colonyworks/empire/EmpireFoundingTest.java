/*
 * Drives colony founding, town hall info, abandon/delete and owner lookup through the same
 * client-to-server payloads a player's screens send, in the test dimension that EmpireWorld
 * creates with its spawn at (65000, 64, 0). Each test spawns fresh players in its own x band so
 * colonies from other tests stay far away, and removes them in a finally block. EmpireWorld.found
 * places a hut, sends CreateColonyMessage and reads back the colony at that spot, so a refused
 * founding shows up as null plus a chat translation key.
 */
package com.mivetix.colonyworks.empire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.api.EmpireApi;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.network.messages.server.ColonyAbandonOwnMessage;
import com.minecolonies.core.network.messages.server.ColonyDeleteOwnMessage;
import com.minecolonies.core.network.messages.server.GetColonyInfoMessage;
import com.minecolonies.core.network.messages.client.OpenCantFoundColonyWarningMessage;
import com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Founding several colonies by the town hall payloads, abandon/delete with several, owner → nearest colony. */
@ExtendWith(InHost.class)
class EmpireFoundingTest {

    @Test
    void foundsASecondColonyAndRefusesOneTooClose() {
        final ServerPlayer player = EmpireWorld.player("t6_founder", 60000, 1000);
        // Listeners are registered before the first founding, so the founded counter includes it
        // and ends at 2, while second_colony fires only for the second.
        final var founded = EmpireWorld.listen(player, "colony_founded");
        final var second = EmpireWorld.listen(player, "second_colony");
        try {
            final IColony first = EmpireWorld.found(player, new BlockPos(60000, 64, 1000));
            assertNotNull(first);
            // The first founding hands out exactly one written book, the settlement charter
            // checked by title next.
            assertEquals(1, player.getInventory().countItem(Items.WRITTEN_BOOK));
            final ItemStack book = player.getInventory().items.stream().filter(s -> s.is(Items.WRITTEN_BOOK)).findFirst().orElseThrow();
            assertEquals("Charter of Settlement", book.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());
            assertEquals(0, EmpireWorld.fires(second));

            // 256 blocks east of the first town hall, far enough to be accepted as a second colony
            // of the same owner.
            final IColony other = EmpireWorld.found(player, new BlockPos(60256, 64, 1000));
            assertNotNull(other);
            assertNotSame(first, other);
            assertEquals(2, EmpireApi.getColoniesInEmpire(player.getUUID()).size());
            assertEquals(2, EmpireWorld.fires(founded));
            assertEquals(1, EmpireWorld.fires(second));
            // The book count stays at one after the second founding.
            assertEquals(1, player.getInventory().countItem(Items.WRITTEN_BOOK));

            // Only 44 blocks east and 100 south of the second colony: refused with the too-close
            // key, and the colony count stays at 2.
            assertNull(EmpireWorld.found(player, new BlockPos(60300, 64, 1100)));
            assertEquals(2, EmpireApi.getColoniesInEmpire(player.getUUID()).size());
            assertTrue(EmpireWorld.chatKeys(player).contains("com.minecolonies.coremod.gui.colony.denied.tooclose"));
            // 39000 blocks south of the first colony and about 40000 from the spawn at z 0:
            // refused as too far from spawn.
            assertNull(EmpireWorld.found(player, new BlockPos(60000, 64, 40000)));
            assertTrue(EmpireWorld.chatKeys(player).contains("com.minecolonies.core.founding.toofarfromspawn"));
        } finally {
            EmpireWorld.leave(player);
        }
    }

    @Test
    void townHallInfoOffersAnOwnerTheCovenantUnlessTooClose() {
        final ServerPlayer player = EmpireWorld.player("t6_surveyor", 65000, 3000);
        final List<CustomPacketPayload> toClient = new ArrayList<>();
        // Captures every payload the server sends to a client, in order, so the two replies below
        // can be read by index.
        PacketDistributor.setClientSink((target, payload) -> toClient.add(payload));
        try {
            final IColony home = EmpireWorld.found(player, new BlockPos(65000, 64, 3000));
            // Drops packets sent while founding, leaving only the replies to the two info
            // requests.
            toClient.clear();
            // 256 east of home is a valid spot, so the first reply is the covenant naming home as
            // closest; 100 east, sent second, gets the too-close warning.
            EmpireWorld.send(player, new GetColonyInfoMessage(new BlockPos(65256, 64, 3000)));
            EmpireWorld.send(player, new GetColonyInfoMessage(new BlockPos(65100, 64, 3000)));
            assertEquals(2, toClient.size());
            final OpenColonyFoundingCovenantMessage covenant = (OpenColonyFoundingCovenantMessage) toClient.get(0);
            assertEquals(home.getName(), covenant.getClosestColonyName());
            final OpenCantFoundColonyWarningMessage warning = (OpenCantFoundColonyWarningMessage) toClient.get(1);
            assertEquals("com.minecolonies.core.founding.tooclosetocolony",
                    ((TranslatableContents) warning.getWarning().getContents()).getKey());
        } finally {
            // Resets the sink so later tests don't feed this list.
            PacketDistributor.setClientSink(null);
            EmpireWorld.leave(player);
        }
    }

    @Test
    void abandonAndDeleteActOnlyWithOneColonyInTheDimension() {
        final ServerPlayer one = EmpireWorld.player("t6_single", 61000, 1000);
        final ServerPlayer two = EmpireWorld.player("t6_double", 62000, 1000);
        try {
            final IColony only = EmpireWorld.found(one, new BlockPos(61000, 64, 1000));
            EmpireWorld.found(two, new BlockPos(62000, 64, 1000));
            EmpireWorld.found(two, new BlockPos(62256, 64, 1000));

            // With two colonies both requests are refused, keeping both and sending the multiple
            // keys, since neither message names which colony to act on.
            EmpireWorld.send(two, new ColonyAbandonOwnMessage());
            EmpireWorld.send(two, new ColonyDeleteOwnMessage());
            assertEquals(2, EmpireApi.getColoniesInEmpire(two.getUUID()).size());
            assertTrue(EmpireWorld.chatKeys(two).contains("com.colonyworks.empire.abandon.multiple"));
            assertTrue(EmpireWorld.chatKeys(two).contains("com.colonyworks.empire.delete.multiple"));

            // one owns a single colony, so its delete goes through and the colony id no longer
            // resolves in the dimension.
            EmpireWorld.send(one, new ColonyDeleteOwnMessage());
            assertNull(IColonyManager.getInstance().getColonyByDimension(only.getID(), EmpireWorld.DIM));
        } finally {
            EmpireWorld.leave(one);
            EmpireWorld.leave(two);
        }
    }

    @Test
    void ownerResolvesToTheColonyNearestThePlayer() {
        final ServerPlayer player = EmpireWorld.player("t6_traveller", 63000, 1000);
        try {
            EmpireWorld.found(player, new BlockPos(63000, 64, 1000));
            final IColony east = EmpireWorld.found(player, new BlockPos(63512, 64, 1000));
            // Moves the player 12 blocks from the east colony and 500 from the first, so
            // nearest-colony lookup must pick east.
            player.setPos(63500, 64, 1000);
            assertSame(east, IColonyManager.getInstance().getIColonyByOwner(EmpireWorld.level(), player));
            // The UUID overload resolves to the same colony as the player overload.
            assertSame(east, IColonyManager.getInstance().getIColonyByOwner(EmpireWorld.level(), player.getUUID()));
        } finally {
            EmpireWorld.leave(player);
        }
    }
}
