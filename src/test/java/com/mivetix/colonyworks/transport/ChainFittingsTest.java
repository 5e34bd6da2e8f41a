/*
 * Checks the chain_fittings interaction on a cobble generator hut and that common setup registers
 * every validator key the mod defines. The first test assigns a worker to a hut that has no send
 * terminal, ticks and looks for the inquiry. It then fits the terminal, advances the clock and
 * expects the inquiry to be gone.
 */
package com.mivetix.colonyworks.transport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.modules.AbstractAssignedCitizenModule;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.interaction.InteractionValidators;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A chain-kit hut without its send terminal raises chain_fittings; fitting it lets the interaction lapse. */
@ExtendWith(InHost.class)
class ChainFittingsTest {

    /**
     * The inquiry is matched by equality with a translatable component built from the same key.
     */
    private static boolean asks(final CitizenData worker) {
        final Component key = Component.translatable(InteractionValidators.CHAIN_FITTINGS);
        return worker.getInteractions().stream().anyMatch(i -> i.getInquiry().equals(key));
    }

    @Test
    void missingSendTerminalRaisesChainFittingsUntilFitted() {
        final ChainScene s = new ChainScene(52_000);
        s.research();
        final var cobble = s.hut(ModBlocks.COBBLE_GENERATOR_HUT.get(), 0);
        // The hut is raised to its top level before the worker is assigned.
        cobble.setBuildingLevel(cobble.getMaxBuildingLevel());
        final CitizenData worker = ((com.minecolonies.core.colony.managers.CitizenManager) s.colony.getCitizenManager()).createAndRegisterCivilianData();
        worker.setWorkBuilding(cobble);
        cobble.getFirstModuleOccurance(AbstractAssignedCitizenModule.class).assignCitizen(worker);
        // No send terminal is fitted yet, so these ticks are expected to raise the inquiry.
        InHost.tick(100);
        assertTrue(asks(worker));

        s.sendTerminal(cobble, UUID.randomUUID());
        // The clock moves 1,200 ticks ahead before the next ticks, and then the fitted terminal is
        // expected to clear the inquiry.
        s.level.setGameTime(s.level.getGameTime() + 1_200);
        InHost.tick(100);
        assertFalse(asks(worker));
    }

    @Test
    void setupRegistersEveryInteractionValidator() {
        InHost.host();
        // All seven keys are checked; each key is passed as the assertion message so a failure
        // names the missing validator.
        for (final String key : List.of(InteractionValidators.BELT_INDETERMINATE, InteractionValidators.AIR_QUALITY,
                InteractionValidators.SOURCE_DRY, InteractionValidators.CHAIN_FITTINGS, InteractionValidators.CARRY_STUCK,
                InteractionValidators.RUN_STALL, InteractionValidators.RUN_BLOCKED)) {
            assertTrue(InteractionValidatorRegistry.hasValidator(Component.translatable(key)), key);
        }
    }
}
