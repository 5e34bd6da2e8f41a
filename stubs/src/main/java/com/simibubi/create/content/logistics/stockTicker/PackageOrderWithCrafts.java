// Stand-in for Create 6 (com.simibubi.create.content.logistics.stockTicker.PackageOrderWithCrafts): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.stockTicker;

import com.simibubi.create.content.logistics.BigItemStack;

import java.util.List;

/** A package order plus the crafts to run on the ordered items. */
public record PackageOrderWithCrafts(PackageOrder orderedStacks, List<CraftingEntry> orderedCrafts) {

    /** An order without crafts. */
    public static PackageOrderWithCrafts simple(List<BigItemStack> stacks) {
        return new PackageOrderWithCrafts(new PackageOrder(stacks), List.of());
    }

    /** One craft pattern (nine slots) and how many times to run it. */
    public record CraftingEntry(PackageOrder pattern, int count) {
    }
}
