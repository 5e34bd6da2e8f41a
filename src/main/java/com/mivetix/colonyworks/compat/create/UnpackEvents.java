package com.mivetix.colonyworks.compat.create;

import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingFreightDepot;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.simibubi.create.content.logistics.box.PackageItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static dispatch target for {@code PackagerUnwrapMixin}. Runs on every
 * successful Create package unpack. The colony is resolved from the
 * packager's own position, then the building containing that position is
 * given any per-building unpack behavior it has.
 */
public final class UnpackEvents {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnpackEvents.class);

    private UnpackEvents() {}

    /**
     * Fired after a non-simulated, successful unwrap.
     *
     * @param level        the packager's level.
     * @param packagerPos  the packager's block position — identifies both the
     *                     colony and the building it sits in.
     * @param box          the package item that was just unwrapped.
     */
    public static void onUnpacked(Level level, BlockPos packagerPos, ItemStack box) {
        // The whole dispatch is wrapped so that an exception from colony or building code is
        // logged here rather than thrown back into the packager's unwrap.
        try {
            if (level == null || level.isClientSide()) return; // server-authoritative state
            IColony colony = IColonyManager.getInstance().getIColony(level, packagerPos);
            if (colony == null) return;
            IBuilding building = containingBuilding(colony, packagerPos);
            if (building == null) return; // a colony, but the packager isn't on a building block
            List<ItemStack> contents = contentsOf(box);
            // An empty package reaches neither the router nor the building hooks.
            if (contents.isEmpty()) return;
            // One physical clear per unpack, keyed by the building holding the packager.
            DeliveryRouterManager
                    .getOrCreate(colony)
                    .onPhysicalArrival(building.getID(), contents);
            // The router is told first, for every building type. Only stock keepers and freight
            // depots then get an extra, building-specific call.
            if (building instanceof BuildingStockKeeper stockKeeper) {
                stockKeeper.onUnpackedAtRack(packagerPos, contents);
            } else if (building instanceof BuildingFreightDepot depot) {
                depot.onUnpackedAtStage(contents);
            }
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] unpack dispatch failed at {}", packagerPos, e);
        }
    }

    /** The first building whose corner bounding-box contains {@code pos}, or null. */
    private static IBuilding containingBuilding(IColony colony, BlockPos pos) {
        // Buildings are checked in the map's iteration order, so where boxes overlap the first
        // match wins. Each unpack costs one pass over all buildings.
        for (IBuilding candidate : colony.getServerBuildingManager().getBuildings().values()) {
            Tuple<BlockPos, BlockPos> corners = candidate.getCorners();
            if (corners == null || corners.getA() == null || corners.getB() == null) continue;
            BlockPos a = corners.getA();
            BlockPos b = corners.getB();
            // The corners can come in either order, so each axis is bounded by min and max, and
            // both ends are inclusive. For example, corners (10,64,5) and (4,70,9) contain
            // (4,64,9).
            if (pos.getX() >= Math.min(a.getX(), b.getX()) && pos.getX() <= Math.max(a.getX(), b.getX())
                    && pos.getY() >= Math.min(a.getY(), b.getY()) && pos.getY() <= Math.max(a.getY(), b.getY())
                    && pos.getZ() >= Math.min(a.getZ(), b.getZ()) && pos.getZ() <= Math.max(a.getZ(), b.getZ())) {
                return candidate;
            }
        }
        return null;
    }

    /** The non-empty stacks held by a Create package item, detached copies. */
    private static List<ItemStack> contentsOf(ItemStack box) {
        ItemStackHandler handler = PackageItem.getContents(box);
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            // Copies are taken so receivers never share stack instances with the package's
            // handler.
            if (!stack.isEmpty()) out.add(stack.copy());
        }
        return out;
    }
}
