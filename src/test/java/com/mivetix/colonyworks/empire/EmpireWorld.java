package com.mivetix.colonyworks.empire;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.MilestoneTrigger;
import com.mivetix.colonyworks.advancements.ModCriterionTriggers;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.network.messages.server.CreateColonyMessage;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** The empire tests' own dimension (spawn inside band 6), players, founding by payload and milestone listeners. */
public final class EmpireWorld {

    static final ResourceKey<Level> DIM = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("t6", "empire"));

    private EmpireWorld() {
    }

    static ServerLevel level() {
        final ServerLevel level = InHost.host().server().createLevel(DIM);
        level.setDefaultSpawnPos(new BlockPos(65000, 64, 0), 0);
        return level;
    }

    /** A new online player standing at (x, 64, z) of the empire dimension. */
    static ServerPlayer player(final String name, final int x, final int z) {
        final ServerPlayer player = new ServerPlayer(InHost.host().server(), level(), new GameProfile(UUID.randomUUID(), name));
        player.setPos(x + 0.5, 64, z + 0.5);
        InHost.host().server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void leave(final ServerPlayer player) {
        InHost.host().server().getPlayerList().remove(player);
    }

    /** Sends a client-to-server payload as {@code player}. */
    public static void send(final ServerPlayer player, final CustomPacketPayload payload) {
        PacketDistributor.setSendingPlayer(player);
        try {
            PacketDistributor.sendToServer(payload);
        } finally {
            PacketDistributor.setSendingPlayer(null);
        }
    }

    /** Places a hut as town hall at {@code pos} and sends the create-colony payload; the colony now there, or null. */
    static IColony found(final ServerPlayer player, final BlockPos pos) {
        level().setBlock(pos, ModBlocks.FREIGHT_DEPOT_HUT.get().defaultBlockState(), 3);
        send(player, new CreateColonyMessage(pos, false, player.getName().getString() + "@" + pos.getX(), "pack", "townhall"));
        return IColonyManager.getInstance().getColonyByPosFromWorld(level(), pos);
    }

    /** A listener of {@code player} for {@code milestone}; it shows up in the trigger's matches when it fires. */
    public static MilestoneTrigger.TriggerInstance listen(final ServerPlayer player, final String milestone) {
        final MilestoneTrigger.TriggerInstance instance = new MilestoneTrigger.TriggerInstance(Optional.empty(), milestone);
        ModCriterionTriggers.MILESTONE.get().addListener(player, instance);
        return instance;
    }

    public static long fires(final MilestoneTrigger.TriggerInstance listener) {
        return ModCriterionTriggers.MILESTONE.get().getMatched().stream().filter(m -> m == listener).count();
    }

    /** Translation keys of the chat messages {@code player} received. */
    public static List<String> chatKeys(final Player player) {
        return player.getReceivedMessages().stream().map(Component::getContents)
                .map(c -> c instanceof TranslatableContents t ? t.getKey() : String.valueOf(c)).toList();
    }
}
