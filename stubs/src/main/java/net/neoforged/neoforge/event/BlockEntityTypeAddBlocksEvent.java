// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on the mod bus so listeners add valid blocks to block entity types. The additions are
 * collected here; whoever posted the event applies {@link #getAdditions()} to the types.
 */
public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    private final Map<BlockEntityType<?>, Set<Block>> additions = new LinkedHashMap<>();

    public BlockEntityTypeAddBlocksEvent() {
    }

    public void modify(final BlockEntityType<?> blockEntityType, final Block... blocks) {
        final Set<Block> set = additions.computeIfAbsent(blockEntityType, t -> new LinkedHashSet<>());
        Collections.addAll(set, blocks);
    }

    public Map<BlockEntityType<?>, Set<Block>> getAdditions() {
        return Collections.unmodifiableMap(additions);
    }
}
