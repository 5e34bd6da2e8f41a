// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.WrittenBookContent): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

/**
 * The title, author and pages of a written book. The pages are typed loosely so that a list of
 * filterable literal (mutable) components is accepted as it is.
 */
public record WrittenBookContent(Filterable<String> title, String author, int generation,
                                 List<? extends Filterable<? extends Component>> pages, boolean resolved) {
}
