/*
 * Carries one contract UUID from the client to the server and asks TradeContracts.cancel to drop
 * it from the sender's colony. The building is marked dirty only when cancel returns true. toBytes
 * writes the base building fields first and then the UUID, and the decoding constructor reads them
 * back in that same order.
 */
package com.mivetix.colonyworks.stockkeeper.network.messages;

import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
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
 * Client → server: cancel an authored trade contract.
 */
public class CancelTradeContractMessage extends AbstractBuildingServerMessage<IBuilding> {

    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
        "supplylines", "cancel_trade_contract", CancelTradeContractMessage::new);

    /**
     * Identifies the contract to cancel and is the only payload beyond the building reference.
     */
    private final UUID contractId;

    public CancelTradeContractMessage(final IBuildingView buildingView, final UUID contractId) {
        super(TYPE, buildingView);
        this.contractId = contractId;
    }

    protected CancelTradeContractMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        // Must be read after super(buf, type) so that it matches the write order in toBytes.
        this.contractId = buf.readUUID();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        buf.writeUUID(contractId);
    }

    @Override
    protected void onExecute(
        final IPayloadContext ctx, final ServerPlayer player,
        final IColony colony, final IBuilding building
    ) {
        // A false result, such as an unknown id, leaves the building untouched and sends the
        // player no message.
        if (TradeContracts.cancel(colony, contractId)) {
            building.markDirty();
        }
    }
}
