// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per creative tab; collects the entries listeners add to that tab. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final CreativeModeTab tab;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(final CreativeModeTab tab) {
        this.tab = tab;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public void accept(final ItemLike item) {
        entries.add(item);
    }

    public List<ItemLike> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
