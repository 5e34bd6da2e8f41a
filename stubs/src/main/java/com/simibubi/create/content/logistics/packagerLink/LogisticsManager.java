// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagerLink.LogisticsManager): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Network stock and package requests. A network's stock is the sum of the inventories behind the
 * packagers that its packager links are attached to. A request takes the ordered items out of those
 * inventories, packs them into boxes addressed to {@code address}; the boxes travel and, at the next
 * server tick ({@link #tick}), reach the packager whose address matches, which unpacks it
 * ({@link PackagerBlockEntity#unwrapBox}).
 */
public class LogisticsManager {
    /** Items per box; an order needing more goes out as several boxes. */
    private static final int SLOTS_PER_BOX = 9;

    private record Source(PackagerBlockEntity packager, IItemHandler inventory) {
    }

    private record Transit(ItemStack box, String address, PackagerBlockEntity sender) {
    }

    /** Boxes on their way; they arrive at the next server tick. */
    private static final List<Transit> IN_TRANSIT = new ArrayList<>();

    /** One server tick: the boxes in transit reach their destination. */
    public static void tick() {
        List<Transit> arriving;
        synchronized (IN_TRANSIT) {
            arriving = new ArrayList<>(IN_TRANSIT);
            IN_TRANSIT.clear();
        }
        for (Transit t : arriving) deliver(t.box(), t.address(), t.sender());
    }

    public static InventorySummary getSummaryOfNetwork(UUID freqId, boolean accurate) {
        InventorySummary summary = new InventorySummary();
        for (Source source : sources(freqId, null)) {
            summary.contributingLinks++;
            for (int slot = 0; slot < source.inventory().getSlots(); slot++) {
                summary.add(source.inventory().getStackInSlot(slot));
            }
        }
        return summary;
    }

    /**
     * Ships the order from the network to {@code address}. All or nothing: false when the network
     * (without {@code ignoredHandler}) does not hold every ordered stack; otherwise the items leave the
     * network and true is returned. Boxes that reach no destination wait at the sending packager.
     */
    public static boolean broadcastPackageRequest(UUID freqId, LogisticallyLinkedBehaviour.RequestType type,
                                                  PackageOrderWithCrafts order, IItemHandler ignoredHandler,
                                                  String address) {
        if (freqId == null || order == null || order.orderedStacks() == null) return false;
        InventorySummary wanted = new InventorySummary();
        for (BigItemStack entry : order.orderedStacks().stacks()) wanted.add(entry.stack, entry.count);
        if (wanted.isEmpty()) return false;

        List<Source> sources = sources(freqId, ignoredHandler);
        InventorySummary available = new InventorySummary();
        for (Source source : sources) {
            for (int slot = 0; slot < source.inventory().getSlots(); slot++) {
                available.add(source.inventory().getStackInSlot(slot));
            }
        }
        for (BigItemStack entry : wanted.getStacks()) {
            if (available.getCountOf(entry.stack) < entry.count) return false;
        }

        List<ItemStack> taken = new ArrayList<>();
        PackagerBlockEntity sender = null;
        for (BigItemStack entry : wanted.getStacks()) {
            int remaining = entry.count;
            for (Source source : sources) {
                IItemHandler inv = source.inventory();
                for (int slot = 0; slot < inv.getSlots() && remaining > 0; slot++) {
                    if (!ItemStack.isSameItemSameComponents(inv.getStackInSlot(slot), entry.stack)) continue;
                    ItemStack out = inv.extractItem(slot, remaining, false);
                    if (out.isEmpty()) continue;
                    remaining -= out.getCount();
                    taken.add(out);
                    if (sender == null) sender = source.packager();
                }
                if (remaining <= 0) break;
            }
        }
        if (taken.isEmpty()) return false;

        for (int from = 0; from < taken.size(); from += SLOTS_PER_BOX) {
            ItemStack box = PackageItem.containing(taken.subList(from, Math.min(taken.size(), from + SLOTS_PER_BOX)));
            PackageItem.addAddress(box, address);
            synchronized (IN_TRANSIT) {
                IN_TRANSIT.add(new Transit(box, address, sender));
            }
        }
        return true;
    }

    private static void deliver(ItemStack box, String address, PackagerBlockEntity sender) {
        PackagerBlockEntity destination = destinationFor(address);
        if (destination != null && destination.unwrapBox(box, false)) return;
        PackagerBlockEntity holder = destination != null ? destination : sender;
        if (holder != null) holder.heldBoxes.add(box);
    }

    /**
     * The packager a box addressed to {@code address} ends up in: first one under (or beside) a port
     * that accepts packages with a matching filter, else a packager whose own address matches.
     */
    public static PackagerBlockEntity destinationFor(String address) {
        if (address == null || address.isBlank()) return null;
        for (PackagePortBlockEntity port : PackagePortBlockEntity.loaded()) {
            if (!port.acceptsPackages || !matches(port.addressFilter, address)) continue;
            PackagerBlockEntity packager = packagerNextTo(port.getLevel(), port.getBlockPos());
            if (packager != null) return packager;
        }
        for (PackagerBlockEntity packager : PackagerBlockEntity.loaded()) {
            if (matches(packager.address, address)) return packager;
        }
        return null;
    }

    private static PackagerBlockEntity packagerNextTo(Level level, BlockPos pos) {
        if (level == null) return null;
        if (level.getBlockEntity(pos.below()) instanceof PackagerBlockEntity below) return below;
        for (Direction d : Direction.values()) {
            if (level.getBlockEntity(pos.relative(d)) instanceof PackagerBlockEntity packager) return packager;
        }
        return null;
    }

    /**
     * Whether a box address matches a filter, as Create matches them: {@code *} on either side (in the
     * filter or in the box address) matches any text; case is ignored.
     */
    public static boolean matches(String filter, String address) {
        if (filter == null || filter.isBlank() || address == null) return false;
        return glob(filter, address) || glob(address, filter);
    }

    private static boolean glob(String pattern, String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (!regex.isEmpty()) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(text).matches();
    }

    /** The packagers (with their inventories) that the network's links are attached to, each once. */
    private static List<Source> sources(UUID freqId, IItemHandler ignoredHandler) {
        List<Source> out = new ArrayList<>();
        if (freqId == null) return out;
        List<PackagerBlockEntity> seen = new ArrayList<>();
        for (LogisticallyLinkedBehaviour link : LogisticallyLinkedBehaviour.getAllPresent(freqId, false)) {
            if (!(link.blockEntity instanceof PackagerLinkBlockEntity linkBe)) continue;
            PackagerBlockEntity packager = linkBe.getPackager();
            if (packager == null || seen.stream().anyMatch(p -> p == packager)) continue;
            seen.add(packager);
            IItemHandler inventory = packager.targetInventory.getInventory();
            if (inventory == null || inventory == ignoredHandler) continue;
            out.add(new Source(packager, inventory));
        }
        return out;
    }
}
