// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

/**
 * Ties a block entity to a network id ({@link #freqId}, null until paired). Present links are
 * kept in a static registry per network id: {@link #keepAlive} adds, {@link #remove} takes out.
 * Global links (packager links) are also registered with {@link Create#LOGISTICS} by position.
 */
public class LogisticallyLinkedBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<LogisticallyLinkedBehaviour> TYPE = new BehaviourType<>("logistically_linked");

    private static final Map<UUID, Set<LogisticallyLinkedBehaviour>> LINKS = new LinkedHashMap<>();

    public enum RequestType {
        REDSTONE, RESTOCK
    }

    public UUID freqId;
    public final boolean global;

    public LogisticallyLinkedBehaviour(SmartBlockEntity be, boolean global) {
        super(be);
        this.global = global;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void initialize() {
        keepAlive(this);
    }

    @Override
    public void destroy() {
        GlobalPos pos = globalPos();
        if (global && freqId != null && pos != null) Create.LOGISTICS.linkRemoved(freqId, pos);
        remove(this);
    }

    private GlobalPos globalPos() {
        Level level = getWorld();
        return level == null ? null : GlobalPos.of(level.dimension(), getPos());
    }

    /**
     * Registers the link as present on its current network id (nothing when it has none); a global
     * link in a level is also registered with {@link Create#LOGISTICS} (adding it again changes nothing).
     */
    public static synchronized void keepAlive(LogisticallyLinkedBehaviour link) {
        if (link.freqId == null) return;
        LINKS.computeIfAbsent(link.freqId, k -> new LinkedHashSet<>()).add(link);
        GlobalPos pos = link.globalPos();
        if (link.global && pos != null) {
            UUID owner = link.blockEntity instanceof PackagerLinkBlockEntity linkBe ? linkBe.placedBy : null;
            Create.LOGISTICS.linkAdded(link.freqId, pos, owner);
        }
    }

    /** Takes the link off every network it is registered on. */
    public static synchronized void remove(LogisticallyLinkedBehaviour link) {
        LINKS.values().removeIf(set -> set.remove(link) && set.isEmpty());
    }

    /** The links present on the network, in registration order (a copy). */
    public static synchronized Collection<LogisticallyLinkedBehaviour> getAllPresent(UUID freqId, boolean sortByPriority) {
        Set<LogisticallyLinkedBehaviour> set = freqId == null ? null : LINKS.get(freqId);
        List<LogisticallyLinkedBehaviour> out = new ArrayList<>();
        if (set != null) out.addAll(set);
        return out;
    }
}
