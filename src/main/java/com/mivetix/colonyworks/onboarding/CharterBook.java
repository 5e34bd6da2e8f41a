/*
 * Builds a signed written book from a fixed title, author and eight literal pages, and hands it to
 * a server player. give makes a new stack on every call and attaches the written-book content
 * component. It then tries the player's inventory and drops the stack at the player only when that
 * fails. Nothing is kept between calls, so each call yields an independent copy.
 */
package com.mivetix.colonyworks.onboarding;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * The colonist's charter: a written book briefing the player on how the
 * colony's works are run.
 */
public final class CharterBook {

    private static final String TITLE = "Charter of Settlement";
    private static final String AUTHOR = "ColonyWorks";

    /**
     * Each string is one page, in list order; embedded newlines break lines within a page, and
     * doubled ones leave blank lines.
     */
    private static final List<String> PAGES = List.of(
            "This charter records the founding of a colony under the "
                    + "sponsorship of ColonyWorks, chartered.\n\n"
                    + "The company's terms are few.",
            "Your colonists build the works.\n\n"
                    + "Belts, presses, and mills go up the same way walls do. "
                    + "Draw the blueprint; the builder handles the rest.",
            "The machines are jobs.\n\n"
                    + "Teach a machine its recipe once and consider the "
                    + "matter settled.",
            "The ground provides.\n\n"
                    + "Pit huts dig, work, and renew. The company takes a "
                    + "dim view of strip-mining.",
            "The works require more than rotation.\n\n"
                    + "Water and lava reach them by corridor, laid under the "
                    + "street before anything stands on it.",
            "The University keeps the road.\n\n"
                    + "Mechanization opens each tier of the works.",
            "Industry breathes smoke.\n\n"
                    + "A home within two chunks of a foundry, a factory, or "
                    + "a stoked boiler will feel it, and the folk who sleep "
                    + "there will say so. Give the works room, and give the "
                    + "houses air.",
            "The company expects, in due time, more than one colony.\n\n"
                    + "That is a matter for later.\n\n"
                    + "\nFiled and witnessed,\n    ColonyWorks");

    /**
     * No instances; the class is used only through the static give method.
     */
    private CharterBook() {
    }

    /** Hands the charter to a player, dropping it if the inventory is full. */
    public static void give(ServerPlayer player) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Generation 0 marks the book as an original, and passThrough gives the title and each
        // page the same filtered and unfiltered text. The final true flags the pages as already
        // resolved, which holds because they are plain literals with nothing to resolve.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(TITLE),
                AUTHOR,
                0,
                PAGES.stream()
                        .map(page -> Filterable.passThrough(
                                Component.literal(page)))
                        .toList(),
                true
        ));
        // add returns false when the stack can't be placed, for example with every slot full; the
        // book is then dropped at the player instead of being lost.
        if (!player.getInventory().add(book)) {
            player.drop(book, false);
        }
    }
}
