/*
 * Tests the public empire API on colonies founded by real players. The first test founds two
 * colonies for one owner and one for a rival, 256 blocks apart. It checks the owner's colony list,
 * siblings and same-empire answers, and that ownerless colonies belong to no shared empire. The
 * second test reports deliveries between those colonies and counts which milestones fire for owner
 * and rival. The third test writes into an empire's store record, saves the overworld data storage
 * and loads it again, then compares the two. Each test makes its players leave in finally.
 */
package com.mivetix.colonyworks.empire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.api.EmpireId;
import com.mivetix.colonyworks.api.EmpireStore;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The public empire API other mods call: an owner's colonies and siblings, same-empire, the per-empire store. */
@ExtendWith(InHost.class)
class EmpireApiTest {

    @Test
    void listsAnOwnersColoniesAndTellsEmpiresApart() {
        final ServerPlayer owner = EmpireWorld.player("t6_emperor", 68000, 1000);
        final ServerPlayer rival = EmpireWorld.player("t6_rival", 68500, 1000);
        try {
            final IColony home = EmpireWorld.found(owner, new BlockPos(68000, 64, 1000));
            final IColony outpost = EmpireWorld.found(owner, new BlockPos(68256, 64, 1000));
            final IColony foreign = EmpireWorld.found(rival, new BlockPos(68512, 64, 1000));

            // The owner's colonies come back in founding order, home before outpost.
            assertEquals(List.of(ref(home), ref(outpost)), EmpireApi.getColonyRefsInEmpire(owner.getUUID()));
            // Siblings are the empire's other colonies, excluding the one asked about.
            assertEquals(List.of(ref(outpost)), EmpireApi.getSiblingRefs(home));
            assertSame(outpost, EmpireApi.getColonyByRef(EmpireApi.getSiblingRefs(home).get(0)));
            assertTrue(EmpireApi.sameEmpire(home, outpost));
            assertFalse(EmpireApi.sameEmpire(home, foreign));

            final IColonyManager manager = IColonyManager.getInstance();
            // Colonies created with a null owner. Two of them are not one empire, and an ownerless
            // colony has no siblings.
            final IColony wild = manager.createColony(EmpireWorld.level(), new BlockPos(68768, 64, 1000), null, "t6_wild", "pack");
            final IColony wilder = manager.createColony(EmpireWorld.level(), new BlockPos(69024, 64, 1000), null, "t6_wilder", "pack");
            assertFalse(EmpireApi.sameEmpire(wild, wilder));
            assertEquals(List.of(), EmpireApi.getSiblingRefs(wild));
        } finally {
            EmpireWorld.leave(owner);
            EmpireWorld.leave(rival);
        }
    }

    @Test
    void intercolonyDeliveryFiresForeignTradeOnlyAcrossEmpires() {
        final ServerPlayer owner = EmpireWorld.player("t6_merchant", 69000, 3000);
        // The rival stands at the same spot as the owner, and only colony ownership sets them
        // apart here.
        final ServerPlayer rival = EmpireWorld.player("t6_buyer", 69000, 3000);
        try {
            final IColony home = EmpireWorld.found(owner, new BlockPos(69000, 64, 3000));
            final IColony outpost = EmpireWorld.found(owner, new BlockPos(69256, 64, 3000));
            final IColony foreign = EmpireWorld.found(rival, new BlockPos(69512, 64, 3000));
            final var delivered = EmpireWorld.listen(owner, Milestones.INTERCOLONY_DELIVERY);
            final var traded = EmpireWorld.listen(owner, Milestones.FOREIGN_TRADE);
            final var rivalTraded = EmpireWorld.listen(rival, Milestones.FOREIGN_TRADE);

            // A delivery from a colony to itself fires nothing.
            EmpireApi.reportIntercolonyDelivery(home, home);
            assertEquals(0, EmpireWorld.fires(delivered));
            // Between two colonies of one empire it fires only the delivery milestone.
            EmpireApi.reportIntercolonyDelivery(home, outpost);
            assertEquals(1, EmpireWorld.fires(delivered));
            assertEquals(0, EmpireWorld.fires(traded));
            // Across empires the delivery milestone fires for the owner again, and foreign trade
            // fires once for each side.
            EmpireApi.reportIntercolonyDelivery(foreign, home);
            assertEquals(2, EmpireWorld.fires(delivered));
            assertEquals(1, EmpireWorld.fires(traded));
            assertEquals(1, EmpireWorld.fires(rivalTraded));
        } finally {
            EmpireWorld.leave(owner);
            EmpireWorld.leave(rival);
        }
    }

    @Test
    void storeKeepsAnEmpiresRecordAcrossSaveAndLoad() throws ReflectiveOperationException {
        final ServerPlayer owner = EmpireWorld.player("t6_archivist", 69500, 1000);
        try {
            final IColony colony = EmpireWorld.found(owner, new BlockPos(69500, 64, 1000));
            final EmpireId empire = EmpireApi.empireOf(colony);
            final MinecraftServer server = InHost.host().server();
            final EmpireStore store = EmpireApi.store(server);
            // Writes 42 into the record's payload; a change through getOrCreate must leave the
            // store marked dirty.
            data(store.getOrCreate(empire)).putInt("t6", 42);
            assertTrue(store.isDirty());

            final DimensionDataStorage storage = server.overworld().getDataStorage();
            // Saves the overworld data storage before its saved tags are read back.
            storage.save();
            // Deserializes a copy of the saved "colonyworks_empires" tag, so the saved tag is not
            // touched.
            final EmpireStore loaded = EmpireStore.FACTORY.deserializer().apply(storage.getSavedTags().get("colonyworks_empires").copy(),
                    server.registryAccess());
            assertEquals(store.size(), loaded.size());
            assertEquals(42, data(loaded.getOrCreate(empire)).getInt("t6"));
            // A freshly loaded store has no unsaved changes.
            assertFalse(loaded.isDirty());
        } finally {
            EmpireWorld.leave(owner);
        }
    }

    private static ColonyRef ref(final IColony colony) {
        // Identifies a colony by its ID and dimension, the same pair the API returns in its lists.
        return new ColonyRef(colony.getID(), colony.getDimension());
    }

    /** The record's payload tag (the record offers no accessor of its own). */
    private static CompoundTag data(final EmpireStore.EmpireRecord record) throws ReflectiveOperationException {
        // Reads the private field named "data" by reflection; renaming that field makes this throw
        // NoSuchFieldException.
        final Field data = EmpireStore.EmpireRecord.class.getDeclaredField("data");
        data.setAccessible(true);
        return (CompoundTag) data.get(record);
    }
}
