/*
 * Tests a Stock Keeper hut placed in a colony: which modules it gets, what job its worker takes,
 * how the scepter, remove-supplier and setting payloads change it, and what local stock its racks
 * advertise. Each test builds a fresh colony pair through `TradeSite` in its own slot. Payloads
 * are sent as the pair's owner. The results are read back from the player's inventory or from each
 * module's serialised NBT.
 */
package com.mivetix.colonyworks.stockkeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.registry.ModItems;
import com.mivetix.colonyworks.stockkeeper.ai.AIStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.DeliverySettingsModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.RestockPolicyModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.SuppliersModule;
import com.mivetix.colonyworks.stockkeeper.jobs.JobStockKeeper;
import com.mivetix.colonyworks.stockkeeper.network.messages.GiveScepterMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.RemoveSupplierMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.TriggerSettingMessage;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The Stock Keeper hut in a colony: modules and worker, its payloads, its racks advertised. */
@ExtendWith(InHost.class)
class StockKeeperHutTest {

    @Test
    void hutGetsItsModulesAndAStockKeeper() {
        // Slot 0 gives colonies at x 70000 and 70300; only the producer's hut is used.
        final BuildingStockKeeper keeper = TradeSite.pair(0).producerKeeper();
        assertNotNull(keeper.getFirstModuleOccurance(EmpireTradeModule.class));
        assertNotNull(keeper.getFirstModuleOccurance(SuppliersModule.class));
        assertNotNull(keeper.getFirstModuleOccurance(RestockPolicyModule.class));
        assertNotNull(keeper.getFirstModuleOccurance(DeliverySettingsModule.class));
        // Hiring makes a citizen whose job must be the Stock Keeper job running the Stock Keeper
        // worker AI.
        final CitizenData worker = TradeSite.hire(keeper);
        assertInstanceOf(AIStockKeeper.class, assertInstanceOf(JobStockKeeper.class, worker.getJob()).getWorkerAI());
    }

    @Test
    void scepterSupplierAndSettingPayloadsChangeTheKeeper() {
        final TradeSite.Pair pair = TradeSite.pair(6);
        final BuildingStockKeeper keeper = pair.requesterKeeper();
        final IBuildingView view = TradeSite.view(keeper);
        final var provider = TradeSite.level().registryAccess();

        // The scepter payload is built from the view and sent as the owner, so the scepter lands
        // in that player's inventory.
        TradeSite.send(pair.owner(), new GiveScepterMessage(view));
        final Inventory inventory = pair.owner().getInventory();
        ItemStack scepter = ItemStack.EMPTY;
        // Scans every slot and keeps the last stack that is a Stock Keeper scepter; `scepter`
        // stays EMPTY if no slot matches.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            scepter = inventory.getItem(slot).is(ModItems.SCEPTER_STOCKKEEPER.get()) ? inventory.getItem(slot) : scepter;
        }
        // The scepter's custom data binds it to a colony id and a building position.
        final CompoundTag bound = scepter.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(pair.requester().getID(), bound.getInt("colony"));
        assertEquals(keeper.getPosition(), NbtUtils.readBlockPos(bound, "building").orElseThrow());

        final SuppliersModule suppliers = keeper.getFirstModuleOccurance(SuppliersModule.class);
        final UUID supplier = UUID.randomUUID();
        // Seeds the suppliers module with two random UUIDs through its NBT loader, giving the
        // remove payload something to act on.
        final CompoundTag saved = new CompoundTag();
        final ListTag list = new ListTag();
        list.add(NbtUtils.createUUID(supplier));
        list.add(NbtUtils.createUUID(UUID.randomUUID()));
        saved.put("suppliers", list);
        suppliers.deserializeNBT(provider, saved);
        // Removes the first of the two seeded suppliers.
        TradeSite.send(pair.owner(), new RemoveSupplierMessage(view, supplier));
        final CompoundTag afterRemove = new CompoundTag();
        suppliers.serializeNBT(provider, afterRemove);
        // UUIDs written by `NbtUtils.createUUID` are int-array tags, so the list is read with
        // TAG_INT_ARRAY; one entry must remain.
        assertEquals(1, afterRemove.getList("suppliers", Tag.TAG_INT_ARRAY).size());
        // The remaining entry must be the other UUID, not the removed one.
        assertTrue(!NbtUtils.loadUUID(afterRemove.getList("suppliers", Tag.TAG_INT_ARRAY).get(0)).equals(supplier));

        // Sets the delivery setting "mode" to 2 through the setting payload.
        TradeSite.send(pair.owner(), new TriggerSettingMessage(view, "mode", 2));
        final CompoundTag settings = new CompoundTag();
        keeper.getFirstModuleOccurance(DeliverySettingsModule.class).serializeNBT(provider, settings);
        // The delivery module nests its settings under a "settings" compound.
        assertEquals(2, settings.getCompound("settings").getInt("mode"));
    }

    @Test
    void racksAdvertiseWhatTheyHoldAtLeastTheCountOf() {
        final TradeSite.Pair pair = TradeSite.pair(7);
        final BlockPos hut = pair.producerKeeper().getPosition();
        // Two racks, one on each side of the producer hut, each get 4 gold nuggets.
        for (final BlockPos rack : List.of(hut.offset(1, 0, 0), hut.offset(-1, 0, 0))) {
            // Flag 3 updates neighbours and notifies clients when the rack is placed.
            TradeSite.level().setBlock(rack, MineColonies.RACK.get().defaultBlockState(), 3);
            ItemHandlerHelper.insertItemStacked(TradeSite.inventory(rack), new ItemStack(Items.GOLD_NUGGET, 4), false);
        }
        // The blaze rods all sit in one rack, 7 in total.
        ItemHandlerHelper.insertItemStacked(TradeSite.inventory(hut.offset(1, 0, 0)), new ItemStack(Items.BLAZE_ROD, 7), false);
        // 4 + 4 nuggets over two racks reach 8; 7 blaze rods do not.
        assertEquals(Set.of(Items.GOLD_NUGGET), BuildingStockKeeper.advertisedLocalStock(pair.producer(), 8));
    }
}
