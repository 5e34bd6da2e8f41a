/*
 * Boots the shared host and checks three results: a colonyworks block is registered, grassKeepRate
 * is at its default of 0.4, and a console source is refused the debug chain command.
 */
package com.mivetix.colonyworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.config.CwConfig;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The start boots the mod: registries filled, server config at its defaults, console commands answered. */
@ExtendWith(InHost.class)
class StartTest {

    @Test
    void bootsTheModAndAnswersTheConsole() {
        final var host = InHost.host();
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("colonyworks", "workshop_hut")));
        assertEquals(0.4, CwConfig.SERVER.grassKeepRate.get(), 1e-9);
        // Permission level 4 rules out a permission refusal, and with no entity behind the source
        // the command must refuse for lack of a player, which the message check confirms.
        final CommandSourceStack console = new CommandSourceStack("Server", null, 4);
        final CommandSyntaxException refused = assertThrows(CommandSyntaxException.class,
                () -> host.dispatcher().execute("colonyworks debug chain", console));
        assertTrue(refused.getMessage().contains("player"));
    }
}
