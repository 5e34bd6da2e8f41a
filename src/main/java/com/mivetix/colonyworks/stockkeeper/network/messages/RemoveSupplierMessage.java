/*
 * Sends a supplier's network UUID from the client; on the server, the building's SuppliersModule
 * removes that supplier and the building is marked dirty. If the building has no SuppliersModule,
 * the message does nothing. The UUID travels after the base building fields in both toBytes and
 * the decoding constructor.
 */
package com.mivetix.colonyworks.stockkeeper.network.messages;

import com.mivetix.colonyworks.stockkeeper.buildings.modules.SuppliersModule;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: drop one supplier off the StockKeeper's list by its network UUID.
 */
public class RemoveSupplierMessage extends AbstractBuildingServerMessage<IBuilding> {

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
        "supplylines", "remove_supplier", RemoveSupplierMessage::new);

    private final UUID networkId;

    public RemoveSupplierMessage(final IBuildingView buildingView, final UUID networkId) {
        super(TYPE, buildingView);
        this.networkId = networkId;
    }

    protected RemoveSupplierMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        // Read after the base fields to mirror toBytes.
        this.networkId = buf.readUUID();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        buf.writeUUID(networkId);
    }

    @Override
    protected void onExecute(
        final IPayloadContext ctx, final ServerPlayer player,
        final IColony colony, final IBuilding building
    ) {
        // Only the first SuppliersModule found on the building is used.
        final SuppliersModule suppliers = building
            .getFirstModuleOccurance(SuppliersModule.class);
        // A null module means the building has no supplier list, so neither the removal nor the
        // dirty mark happens.
        if (suppliers != null) {
            // The outcome of removeSupplier is not checked, so the dirty mark below follows even
            // when no supplier matched networkId.
            suppliers.removeSupplier(networkId);
            building.markDirty();
        }
    }
}
