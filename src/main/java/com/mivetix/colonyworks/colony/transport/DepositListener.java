package com.mivetix.colonyworks.colony.transport;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;

import net.minecraft.world.item.Item;

/** Listener for chain-interface deposits, attached per colony by
 *  {@link DeliveryRouterManager#onServerTick} and notified through
 *  {@link DeliveryRouter#notifyDeposit}. */
public interface DepositListener {
    /** Notify that {@code item} was deposited into the chain interface.
     *  {@code manager} is the request manager of the colony whose router received the deposit. */
    void onSendDeposit(IRequestManager manager, Item item);
}
