package com.mivetix.colonyworks.network;

import com.mivetix.colonyworks.network.messages.RescanRigMessage;
import com.mivetix.colonyworks.network.messages.SelectGeneratorTypeMessage;
import com.mivetix.colonyworks.network.messages.SelectModuleTypeMessage;
import com.mivetix.colonyworks.network.messages.TeachRecipeMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.AddTradeContractMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.CancelTradeContractMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.GiveScepterMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.RemoveSupplierMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.TriggerSettingMessage;
import com.ldtteam.common.network.AbstractServerPlayMessage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Wires ColonyWorks' client-&gt;server packets onto the payload network. Adding the next network message is
 *  one line in {@link #onRegisterPayloadHandlers}.
 *
 *  <p>The payload registry is versioned with the bare mod version read from the mod container. */
public final class ModNetwork {

    private ModNetwork() {}

    public static void init(final IEventBus modBus) {
        modBus.addListener(ModNetwork::onRegisterPayloadHandlers);
    }

    private static void onRegisterPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        final String version = ((ModContainer) ModList.get().getModContainerById("colonyworks")
            .orElseThrow())
            .getModInfo()
            .getVersion()
            .toString();

        final PayloadRegistrar registry = event.registrar("colonyworks").versioned(version);
        SelectModuleTypeMessage.TYPE.register(registry);
        SelectGeneratorTypeMessage.TYPE.register(registry);
        TeachRecipeMessage.TYPE.register(registry);
        RescanRigMessage.TYPE.register(registry);
        // The Stock Keeper payloads keep their supplylines:* ids; they ride the same registrar.
        AddTradeContractMessage.TYPE.register(registry);
        CancelTradeContractMessage.TYPE.register(registry);
        GiveScepterMessage.TYPE.register(registry);
        RemoveSupplierMessage.TYPE.register(registry);
        TriggerSettingMessage.TYPE.register(registry);
    }

    /** Sends {@code message} to the server. Thin alias over the framework's
     *  {@code AbstractServerPlayMessage#sendToServer()} so callers don't have to name the message class. */
    public static void sendToServer(final AbstractServerPlayMessage message) {
        message.sendToServer();
    }
}
