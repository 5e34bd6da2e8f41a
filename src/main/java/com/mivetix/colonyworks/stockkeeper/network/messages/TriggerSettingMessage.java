/*
 * Sends a setting key and an integer value from the client to the server, which stores them in the
 * target building's delivery settings module. The client builds the message from a building view,
 * and toBytes writes the superclass fields, then the key, then the value. The buffer constructor
 * reads them back in that same order. onExecute then runs on the server with the colony and
 * building already resolved by the superclass.
 */
package com.mivetix.colonyworks.stockkeeper.network.messages;

import com.mivetix.colonyworks.stockkeeper.buildings.modules.DeliverySettingsModule;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: toggle/set a delivery setting value.
 */
public class TriggerSettingMessage extends AbstractBuildingServerMessage<IBuilding> {

    /**
     * Registers the message as server-bound, and the buffer constructor reference is what decodes
     * incoming packets.
     */
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer(
            "supplylines", "trigger_setting", TriggerSettingMessage::new
    );

    private final String settingKey;
    private final int value;

    public TriggerSettingMessage(final IBuildingView buildingView, final String settingKey, final int value) {
        super(TYPE, buildingView);
        this.settingKey = settingKey;
        this.value = value;
    }

    /**
     * Must read in exactly the order toBytes writes, and readUtf with a limit of 64 rejects longer
     * keys.
     */
    protected TriggerSettingMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type) {
        super(buf, type);
        this.settingKey = buf.readUtf(64);
        this.value = buf.readInt();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf) {
        super.toBytes(buf);
        // The 64-character cap here has to match the one in the decoding constructor.
        buf.writeUtf(settingKey, 64);
        buf.writeInt(value);
    }

    @Override
    protected void onExecute(final IPayloadContext ctx, final ServerPlayer player, final IColony colony, final IBuilding building) {
        // A building without this module simply ignores the message, and markDirty runs only after
        // an actual change.
        final DeliverySettingsModule module = building.getFirstModuleOccurance(DeliverySettingsModule.class);
        if (module != null) {
            module.setSetting(settingKey, value);
            building.markDirty();
        }
    }
}
