// Stand-in for Create 6 (com.simibubi.create.content.logistics.stockTicker.PackageOrder): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.stockTicker;

import com.simibubi.create.content.logistics.BigItemStack;

import java.util.List;

/** An ordered list of stacks. */
public record PackageOrder(List<BigItemStack> stacks) {
}
