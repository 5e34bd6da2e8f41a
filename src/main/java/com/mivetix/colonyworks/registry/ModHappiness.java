/*
 * Registers a single pollution happiness function into MineColonies' happiness-function registry
 * under the colonyworks namespace; the register must be attached to a mod event bus for the entry
 * to exist.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.colony.pollution.PollutionManager;
import com.minecolonies.api.entity.citizen.happiness.HappinessRegistry;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Our MineColonies happiness-function registrations, registered through a
 * {@link DeferredRegister} on the {@code HAPPINESS_FUNCTION} registry key
 * from {@link CommonMinecoloniesAPIImpl}.
 */
public final class ModHappiness {

    public static final DeferredRegister<HappinessRegistry.HappinessFunctionEntry> HAPPINESS_FUNCTIONS =
            DeferredRegister.create(CommonMinecoloniesAPIImpl.HAPPINESS_FUNCTION, "colonyworks");

    /**
     * The holder's id is colonyworks:pollution, and the entry wraps PollutionManager::factorFor,
     * so that method's signature must fit the function type HappinessFunctionEntry expects.
     */
    public static final DeferredHolder<HappinessRegistry.HappinessFunctionEntry, HappinessRegistry.HappinessFunctionEntry> POLLUTION =
            HAPPINESS_FUNCTIONS.register(
                    "pollution",
                    () -> new HappinessRegistry.HappinessFunctionEntry(PollutionManager::factorFor)
            );

    private ModHappiness() {
    }
}
