package com.mivetix.colonyworks.stockkeeper.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.minecolonies.api.crafting.ItemStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * The Stock Keeper's restock policies: items it keeps topped up from its suppliers, each with its
 * target level. Saved with the building. An item held by a policy cannot also be held by an
 * operative trade contract (see {@code TradePanels}).
 */
public class RestockPolicyModule extends AbstractBuildingModule implements IPersistentModule {

    private static final String TAG_POLICIES = "policies";
    private static final String TAG_ITEM = "item";
    private static final String TAG_TARGET = "target";

    /** One policy: the item, with the target level as its amount. */
    public static final class PolicyEntry {
        private final ItemStorage item;

        PolicyEntry(final ItemStorage item) {
            this.item = item;
        }

        public ItemStorage getItem() {
            return item;
        }
    }

    private final List<PolicyEntry> policies = new ArrayList<>();

    /** The policies, in the order they were set. */
    public List<PolicyEntry> getPolicies() {
        return policies;
    }

    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        // Cleared first so a reload replaces the list instead of appending to it.
        policies.clear();
        final ListTag list = compound.getList(TAG_POLICIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag row = list.getCompound(i);
            final ItemStack stack = ItemStack.parseOptional(provider, row.getCompound(TAG_ITEM));
            // A row whose item no longer exists is dropped: an empty stack cannot be saved again.
            if (stack.isEmpty()) {
                continue;
            }
            policies.add(new PolicyEntry(new ItemStorage(stack, row.getInt(TAG_TARGET))));
        }
    }

    @Override
    public void serializeNBT(final HolderLookup.@NotNull Provider provider, final @NotNull CompoundTag compound) {
        final ListTag list = new ListTag();
        for (final PolicyEntry entry : policies) {
            final CompoundTag row = new CompoundTag();
            // The stack is saved at count 1; the target level lives in its own field.
            row.put(TAG_ITEM, entry.getItem().getItemStack().copyWithCount(1).save(provider));
            row.putInt(TAG_TARGET, entry.getItem().getAmount());
            list.add(row);
        }
        compound.put(TAG_POLICIES, list);
    }
}
