// Stand-in for Create 6 (com.simibubi.create.content.logistics.factoryBoard.FactoryPanelBehaviour): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.factoryBoard;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.UUID;

/** One panel of a factory gauge, tied to a network id. */
public class FactoryPanelBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FactoryPanelBehaviour> TYPE = new BehaviourType<>("factory_panel");

    public UUID network;

    public FactoryPanelBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public void setNetwork(UUID network) {
        this.network = network;
        blockEntity.setChanged();
    }
}
