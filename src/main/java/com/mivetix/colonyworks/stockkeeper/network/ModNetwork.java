/*
 * Wires the mod's client-to-server messages into NeoForge networking. init adds a listener to the
 * mod event bus; when the bus posts RegisterPayloadHandlersEvent, that listener builds one
 * registrar for the "supplylines" namespace, versioned with the mod's own version string, and
 * registers each message TYPE with it. GUI code then sends through sendToServer, which simply
 * hands off to the message. init has to run before the bus posts the event, because the listener
 * is attached nowhere else.
 */
package com.mivetix.colonyworks.stockkeeper.network;

import com.mivetix.colonyworks.stockkeeper.network.messages.AddRestockPolicyMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.AddSupplierMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.AddTradeContractMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.CancelTradeContractMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.GiveScepterMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.RemoveRestockPolicyMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.RemoveSupplierMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.SetSupplierAddressMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.SetSupplierLabelMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.SetSupplierPriorityMessage;
import com.mivetix.colonyworks.stockkeeper.network.messages.TriggerSettingMessage;
import com.ldtteam.common.network.AbstractServerPlayMessage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All Supply Lines client→server messages are registered here through a single
 * {@link RegisterPayloadHandlersEvent} listener.
 */
public class ModNetwork {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModNetwork.class);

    /**
     * Registers the {@link RegisterPayloadHandlersEvent} listener that fills the payload
     * registry in {@link #onRegisterPayloadHandlers}.
     */
    public static void init(IEventBus modBus) {
        // The method reference is added as a plain listener, so it runs each time the bus posts
        // this event type.
        modBus.addListener(ModNetwork::onRegisterPayloadHandlers);
    }

    /**
     * Builds the {@link PayloadRegistrar} for the {@code supplylines} namespace, versioned
     * with the mod version, and registers every message type with it.
     */
    private static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Optional.get() throws NoSuchElementException if no mod with id "supplylines" is loaded,
        // so registration cannot continue without the container.
        String modVersion = ((ModContainer) ModList.get()
            .getModContainerById("supplylines")
            .get())
            .getModInfo()
            .getVersion()
            .toString();
        // The version string becomes the channel version, so a client and server running different
        // mod versions are not expected to agree on these payloads.
        PayloadRegistrar registry = event
            .registrar("supplylines").versioned(modVersion);

        // C→S messages
        AddSupplierMessage.TYPE.register(registry);
        RemoveSupplierMessage.TYPE.register(registry);
        SetSupplierPriorityMessage.TYPE.register(registry);
        SetSupplierAddressMessage.TYPE.register(registry);
        SetSupplierLabelMessage.TYPE.register(registry);
        AddRestockPolicyMessage.TYPE.register(registry);
        RemoveRestockPolicyMessage.TYPE.register(registry);
        GiveScepterMessage.TYPE.register(registry);
        TriggerSettingMessage.TYPE.register(registry);
        AddTradeContractMessage.TYPE.register(registry);
        // Each TYPE.register call binds the message id to its decoding constructor and to its
        // server-side handler.
        CancelTradeContractMessage.TYPE.register(registry);

        // The count in this text is fixed and is not derived from the calls above.
        LOGGER.debug("Network messages registered (11 types)");
    }

    /**
     * Convenience for client→server sends from the GUI layer.
     */
    public static void sendToServer(AbstractServerPlayMessage message) {
        // Only the message's own sendToServer is invoked; nothing is added here.
        message.sendToServer();
    }
}
