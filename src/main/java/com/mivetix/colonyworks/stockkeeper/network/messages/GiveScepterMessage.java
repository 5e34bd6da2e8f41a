package com.mivetix.colonyworks.stockkeeper.network.messages;

import com.mivetix.colonyworks.registry.ModItems;
import com.mivetix.colonyworks.stockkeeper.items.ItemScepterStockKeeper;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.util.InventoryUtils;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: hand the player a scepter of the StockKeeper configured for this
 * colony and building, placed in the hotbar or dropped if that is not possible.
 */
public class GiveScepterMessage extends AbstractBuildingServerMessage<IBuilding> {

    /** Message type in the supplylines payload registry. */
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
        "supplylines", "give_scepter", GiveScepterMessage::new);

    /**
     * @param buildingView the StockKeeper's IBuildingView
     */
    public GiveScepterMessage(final IBuildingView buildingView) {
        super(TYPE, buildingView);
    }

    /**
     * Decoder — invoked by the registry on the receiving side.
     */
    protected GiveScepterMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
    }

    /**
     * Builds the configured item via
     * {@link ItemScepterStockKeeper#createConfiguredScepter(int, net.minecraft.core.BlockPos)} and puts it into the
     * player's hotbar, or drops it.
     */
    @Override
    protected void onExecute(
        final IPayloadContext ctx, final ServerPlayer player,
        final IColony colony, final IBuilding building
    ) {
        InventoryUtils.getOrCreateItemAndPutToHotbarAndSelectOrDrop(
            ModItems.SCEPTER_STOCKKEEPER.get(),
            player,
            () -> ItemScepterStockKeeper.createConfiguredScepter(
                colony.getID(),
                building.getID()
            ),
            true
        );
        player.getInventory().setChanged();
    }
}
