/*
 * Runs the three debug subcommands through the host's command dispatcher as a level-2 source tied
 * to a player. It captures the ModCommands logger output by attaching a custom appender at INFO.
 * In a colony with two workshop huts it checks each command's return value, the number of DUMP
 * headers logged and the dumpall success message. Once the player stands outside the colony, it
 * checks that both commands return 0, report a failure and log nothing. The finally block restores
 * the logger level, removes the appender and makes the player leave.
 */
package com.mivetix.colonyworks.empire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.mivetix.colonyworks.registry.ModCommands;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** /colonyworks debug dump, dumpall and chain, run by an operator standing in a colony and outside one. */
@ExtendWith(InHost.class)
class DebugCommandsTest {

    @Test
    void dumpsToTheLogInAColonyAndFailsOutside() throws CommandSyntaxException {
        // The last two arguments match the colony centre founded below, so the player starts
        // inside that colony.
        final ServerPlayer op = EmpireWorld.player("t6_op", 64000, 1000);
        // Cast to the log4j core Logger, which allows adding an appender at runtime.
        final Logger logger = (Logger) LogManager.getLogger(ModCommands.class);
        // A copy-on-write list accepts appends from any thread while the test reads it.
        final List<String> log = new CopyOnWriteArrayList<>();
        final AbstractAppender appender = new AbstractAppender("t6-dump", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(final LogEvent event) {
                log.add(event.getMessage().getFormattedMessage());
            }
        };
        // Remembered so the logger's level can be put back in finally.
        final Level level = logger.getLevel();
        appender.start();
        logger.addAppender(appender);
        // INFO is forced so the dump lines reach the appender whatever level was configured.
        Configurator.setLevel(logger.getName(), Level.INFO);
        try {
            EmpireWorld.found(op, new BlockPos(64000, 64, 1000));
            // Two workshop huts, at 10 and 30 blocks east, give dumpall two buildings to dump.
            EmpireWorld.level().setBlock(new BlockPos(64010, 64, 1000), ModBlocks.WORKSHOP_HUT.get().defaultBlockState(), 3);
            EmpireWorld.level().setBlock(new BlockPos(64030, 64, 1000), ModBlocks.WORKSHOP_HUT.get().defaultBlockState(), 3);
            // The source runs as the player with permission level 2.
            final CommandSourceStack source = new CommandSourceStack("t6_op", op, 2);

            // The return value of dump is 1, of dumpall 2 (one per hut), and of chain 1.
            assertEquals(1, run("colonyworks debug dump", source));
            assertEquals(2, run("colonyworks debug dumpall", source));
            assertEquals(1, run("colonyworks debug chain", source));
            // Three headers come from dump's one and dumpall's two. Chain's header is excluded
            // here and counted on its own below.
            assertEquals(3, log.stream().filter(l -> l.contains("===== DUMP") && !l.contains("chain")).count());
            assertEquals(1, log.stream().filter(l -> l.contains("===== DUMP chain layer")).count());
            // Index 1 is the second success message, the one from dumpall.
            assertTrue(source.getSuccessMessages().get(1).contains("Dumped 2 building(s)"));

            // Moving 4000 blocks south to z 5000.5 takes the player out of the colony.
            op.setPos(64000.5, 64, 5000.5);
            log.clear();
            // Outside a colony both commands return 0, and each adds the same failure text.
            assertEquals(0, run("colonyworks debug dumpall", source));
            assertEquals(0, run("colonyworks debug chain", source));
            assertEquals(List.of("[ColonyWorks] You are not standing in a colony.", "[ColonyWorks] You are not standing in a colony."),
                    source.getFailureMessages());
            // The log was cleared just before, so an empty log means neither failed command dumped
            // anything.
            assertTrue(log.isEmpty());
        } finally {
            Configurator.setLevel(logger.getName(), level);
            logger.removeAppender(appender);
            EmpireWorld.leave(op);
        }
    }

    private static int run(final String line, final CommandSourceStack source) throws CommandSyntaxException {
        // execute parses and runs the line against the host dispatcher and returns the command's
        // integer result.
        return InHost.host().dispatcher().execute(line, source);
    }
}
