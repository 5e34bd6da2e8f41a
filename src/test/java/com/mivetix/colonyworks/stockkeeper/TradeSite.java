package com.mivetix.colonyworks.stockkeeper;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.empire.EmpireWorld;
import com.mivetix.colonyworks.power.PowerSite;
import com.mivetix.colonyworks.advancements.MilestoneTrigger;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.moduleviews.EmpireTradeModuleView;
import com.mivetix.colonyworks.stockkeeper.compat.create.FreqRetuner;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.minecolonies.core.research.ResearchManager;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Proxy;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Test-side setup for the Stock Keeper area (band 7): one owner with a producer colony (Stock Keeper hut and a
 * Freight Depot whose stage is a barrel behind a packager on the depot's stage network) and a requester colony
 * (Stock Keeper hut), both with Empire trade researched. Each slot is its own pair of colonies.
 */
final class TradeSite {

    record Pair(ServerPlayer owner, IColony producer, IColony requester, BuildingStockKeeper producerKeeper,
                BuildingStockKeeper requesterKeeper, BuildingFreightDepot depot, BlockPos stage) {
    }

    private TradeSite() {
    }

    static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    static Pair pair(final int slot) {
        final int x = 70000 + slot * 900;
        final BlockPos p = new BlockPos(x, 64, 70000);
        final BlockPos r = new BlockPos(x + 300, 64, 70000);
        final ServerPlayer owner = new ServerPlayer(InHost.host().server(), level(), new GameProfile(UUID.randomUUID(), "sk" + slot));
        owner.setPos(x, 64, 70000);
        InHost.host().server().getPlayerList().placeNewPlayer(owner);
        final IColony producer = colony(owner, p);
        final IColony requester = colony(owner, r);
        final BuildingFreightDepot depot = depot(producer, p.offset(10, 0, 0));
        return new Pair(owner, producer, requester, hut(producer, ModBlocks.STOCK_KEEPER_HUT.get(), p, 2),
                hut(requester, ModBlocks.STOCK_KEEPER_HUT.get(), r, 2), depot, depot.getPosition().offset(1, 0, 0));
    }

    /** A Freight Depot at {@code pos} whose stage is a barrel east of it, behind a packager on the stage network under a port. */
    static BuildingFreightDepot depot(final IColony colony, final BlockPos pos) {
        final BuildingFreightDepot depot = hut(colony, ModBlocks.FREIGHT_DEPOT_HUT.get(), pos, 3);
        level().setBlock(pos.offset(1, 0, 0), Blocks.BARREL.defaultBlockState(), 3);
        packagerWithLink(pos.offset(2, 0, 0), depot.getStageNetworkId());
        port(pos.offset(2, 1, 0), depot.getCatcherAddress());
        return depot;
    }

    private static IColony colony(final ServerPlayer owner, final BlockPos center) {
        final IColony colony = IColonyManager.getInstance().createColony(level(), center, owner, "sk@" + center.getX(), "ColonyWorks");
        ((ResearchManager.ResearchEffectManager) colony.getResearchManager().getResearchEffects()).applyEffect(ResearchEffects.EMPIRE_TRADE, 1);
        return colony;
    }

    @SuppressWarnings("unchecked")
    private static <B extends AbstractBuilding> B hut(final IColony colony, final Block block, final BlockPos pos, final int reach) {
        level().setBlock(pos, block.defaultBlockState(), 3);
        final B hut = (B) colony.getServerBuildingManager().getBuilding(pos);
        hut.setCorners(pos.offset(-reach, 0, -reach), pos.offset(reach, 3, reach));
        return hut;
    }

    /** A packager at {@code pos} facing east (it serves the block west of it) with a link east of it on {@code network}. */
    static void packagerWithLink(final BlockPos pos, final UUID network) {
        level().setBlock(pos, AllBlocks.PACKAGER.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST), 3);
        final BlockPos linkPos = pos.east();
        level().setBlock(linkPos, AllBlocks.PACKAGER_LINK.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST), 3);
        final PackagerLinkBlockEntity link = (PackagerLinkBlockEntity) level().getBlockEntity(linkPos);
        link.behaviour.freqId = network;
        LogisticallyLinkedBehaviour.keepAlive(link.behaviour);
    }

    /** A frogport at {@code pos} taking packages addressed to {@code filter} (into the packager below it). */
    static void port(final BlockPos pos, final String filter) {
        level().setBlock(pos, AllBlocks.FROGPORT.get().defaultBlockState(), 3);
        ((PackagePortBlockEntity) level().getBlockEntity(pos)).addressFilter = filter;
    }

    /**
     * The producer keeper's export line: a rack at hut+(1,0,0), an item hatch at hut+(2,0,1) facing east into a
     * barrel at hut+(3,0,1) (outside the hut), served by a packager on the keeper's own network.
     */
    static BlockPos exportLine(final Pair pair) {
        final BlockPos hut = pair.producerKeeper().getPosition();
        level().setBlock(hut.offset(1, 0, 0), MineColonies.RACK.get().defaultBlockState(), 3);
        level().setBlock(hut.offset(2, 0, 1), AllBlocks.ITEM_HATCH.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST), 3);
        level().setBlock(hut.offset(3, 0, 1), Blocks.BARREL.defaultBlockState(), 3);
        packagerWithLink(hut.offset(4, 0, 1), FreqRetuner.deriveNetworkId(pair.producer().getDimension().location().toString(),
                pair.producer().getID(), hut, FreqRetuner.SLOT_SK_MAIN));
        return hut.offset(1, 0, 0);
    }

    /** The requester keeper's inbound line: a frogport on its inbound address over a packager filling a rack. */
    static BlockPos inboundLine(final Pair pair) {
        final BlockPos hut = pair.requesterKeeper().getPosition();
        final BlockPos rack = hut.offset(1, 0, -1);
        level().setBlock(rack, MineColonies.RACK.get().defaultBlockState(), 3);
        level().setBlock(hut.offset(1, 0, 0), AllBlocks.PACKAGER.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH), 3);
        port(hut.offset(1, 1, 0), pair.requesterKeeper().getDeliveryAddress() + FreqRetuner.INBOUND_SUFFIX);
        return rack;
    }

    static IItemHandler inventory(final BlockPos pos) {
        return level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    static int count(final BlockPos pos, final Item item) {
        final IItemHandler h = inventory(pos);
        int n = 0;
        for (int i = 0; i < h.getSlots(); i++) {
            n += h.getStackInSlot(i).is(item) ? h.getStackInSlot(i).getCount() : 0;
        }
        return n;
    }

    /** A new citizen with an entity at the hut, assigned to the hut's worker module. */
    static CitizenData hire(final AbstractBuilding building) {
        return PowerSite.hire(building);
    }

    /** The client's view of a building: its colony seen through a view, the module views as the entry makes them. */
    static IBuildingView view(final AbstractBuilding building) {
        final IColony colony = building.getColony();
        final IColonyView colonyView = (IColonyView) Proxy.newProxyInstance(IColonyView.class.getClassLoader(),
                new Class<?>[]{IColonyView.class},
                (proxy, method, args) -> method.getName().equals("getClientBuildingManager") ? null : method.invoke(colony, args));
        final IBuildingView view = building.getBuildingType().produceBuildingView(building.getPosition(), colonyView);
        ((AbstractBuildingView) view).setBuildingLevel(building.getBuildingLevel());
        return view;
    }

    /** The view's Empire trade tab, filled with what the keeper's module sends to the client. */
    static EmpireTradeModuleView tradeTab(final BuildingStockKeeper keeper, final IBuildingView view) {
        final EmpireTradeModuleView tab = ((AbstractBuildingView) view).getModuleViewByType(EmpireTradeModuleView.class);
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        keeper.getFirstModuleOccurance(EmpireTradeModule.class).serializeToView(buf);
        tab.deserialize(buf);
        return tab;
    }

    /** Sends a client-to-server payload as {@code player}. */
    static void send(final ServerPlayer player, final CustomPacketPayload payload) {
        EmpireWorld.send(player, payload);
    }

    /** Runs {@code action} as the client of {@code player}: payloads it sends arrive from that player. */
    static void asPlayer(final ServerPlayer player, final Runnable action) {
        PacketDistributor.setSendingPlayer(player);
        try {
            action.run();
        } finally {
            PacketDistributor.setSendingPlayer(null);
        }
    }

    /** A listener of {@code player} for {@code milestone}; it shows up in the trigger's matches when it fires. */
    static MilestoneTrigger.TriggerInstance listen(final ServerPlayer player, final String milestone) {
        return EmpireWorld.listen(player, milestone);
    }

    static long fires(final MilestoneTrigger.TriggerInstance listener) {
        return EmpireWorld.fires(listener);
    }
}
