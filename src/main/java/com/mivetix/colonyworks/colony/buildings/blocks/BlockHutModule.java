/*
 * Defines the Module hut block, which can never be placed directly: canPlaceAt sends the player a
 * socket-only message and refuses, while the client-only getRequirements shows the same text in
 * red. Both read the single translation key held in SOCKET_ONLY.
 */
package com.mivetix.colonyworks.colony.buildings.blocks;

import com.mivetix.colonyworks.registry.ModBuildings;
import com.minecolonies.api.blocks.AbstractBlockHut;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.util.MessageUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Module hut block — socket-only building that cannot be placed directly in-world.
 */
public class BlockHutModule extends AbstractBlockHut<BlockHutModule>
{
    /**
     * Used for both the chat message and the requirement line, so changing this key changes both
     * together.
     */
    private static final String SOCKET_ONLY = "com.colonyworks.hut.module_hut.socket_only";

    public BlockHutModule(final BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @NotNull
    @Override
    public String getHutName()
    {
        return "module_hut";
    }

    @Override
    public BuildingEntry getBuildingEntry()
    {
        return ModBuildings.MODULE_HUT.get();
    }

    /**
     * Always deny direct placement and show an explanatory message.
     */
    @Override
    public boolean canPlaceAt(final BlockPos pos, final Player player)
    {
        // The message is sent before the refusal is returned, so each attempt tells the player
        // why; the position is not examined.
        MessageUtils.format(SOCKET_ONLY).sendTo(player);
        return false;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public List<MutableComponent> getRequirements(@NotNull final ClientLevel world, @NotNull final BlockPos pos, @NotNull final LocalPlayer player)
    {
        // Returns an immutable one-element list with the key as a translatable component styled
        // red.
        return List.of(Component.translatable(SOCKET_ONLY).setStyle(Style.EMPTY.withColor(ChatFormatting.RED)));
    }
}
