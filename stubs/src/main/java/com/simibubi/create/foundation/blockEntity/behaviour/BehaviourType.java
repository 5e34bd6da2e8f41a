// Stand-in for Create 6 (com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

/** Identity key of a behaviour kind. */
public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
