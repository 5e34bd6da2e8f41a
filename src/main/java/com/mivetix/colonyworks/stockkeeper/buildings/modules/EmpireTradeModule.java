package com.mivetix.colonyworks.stockkeeper.buildings.modules;

import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.manager.ExportHopLedger;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.mivetix.colonyworks.stockkeeper.manager.TradeDoor;
import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmpireTradeModule extends AbstractBuildingModule implements IPersistentModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmpireTradeModule.class);

    private static final String TAG_CONTRACTS = "contracts";
    // Earmarks are persisted independently of the contract list.
    private static final String TAG_EARMARKS = "earmarks";
    private static final String TAG_EARMARK_ITEM = "item";
    private static final String TAG_EARMARK_COUNT = "count";
    // The in-flight hop ledger, written next to the contract and earmark lists.
    private static final String TAG_HOPS = "hops";

    /** Stored trade contracts. */
    private final List<TradeContractEntry> tradeContracts = new ArrayList<>();

    // Earmarked (reserved) counts per item, kept separately from the contract list.
    private final Map<ItemMatch.ItemStackKey, Integer> rackEarmarks = new LinkedHashMap<>();

    /** Adds {@code count} of {@code item} to its earmark; empty items and non-positive counts are ignored. */
    public void addEarmark(final ItemStack item, final int count) {
        // Empty items and counts of zero or less return early and leave the module clean.
        if (item.isEmpty() || count <= 0) {
            return;
        }
        this.rackEarmarks.merge(new ItemMatch.ItemStackKey(item), count, Integer::sum);
        this.markDirty();
    }

    /// Drains reserved units for one item. Returns how many of {@code count} the earmark
    /// actually had.
    ///
    /// @param key the exact item identity to release
    /// @param count the requested quantity to subtract from the reservation
    /// @return the number of reserved units removed
    public int consumeEarmark(final ItemMatch.ItemStackKey key, final int count) {
        final Integer have = this.rackEarmarks.get(key);
        // An absent key or a non-positive count returns 0 and does not mark the module dirty.
        if (have == null || count <= 0) {
            return 0;
        }
        // For 5 reserved, asking for 8 consumes 5 and removes the key, while asking for 3 leaves
        // 2. Zero counts are never kept, so earmarkOf falls back to 0.
        final int consumed = Math.min(have, count);
        if (have - consumed <= 0) {
            this.rackEarmarks.remove(key);
        } else {
            this.rackEarmarks.put(key, have - consumed);
        }
        this.markDirty();
        return consumed;
    }

    /** Earmarked units for an item, 0 if none. */
    public int earmarkOf(final ItemMatch.ItemStackKey key) {
        return this.rackEarmarks.getOrDefault(key, 0);
    }

    /**
     * The colony's in-flight hop ledger, held on the module and persisted with it.
     */
    private final ExportHopLedger hopLedger = new ExportHopLedger();

    public ExportHopLedger hopLedger() {
        return this.hopLedger;
    }

    /** Unmodifiable view of the earmarks. */
    public Map<ItemMatch.ItemStackKey, Integer> earmarks() {
        return Collections.unmodifiableMap(this.rackEarmarks);
    }

    /** Unmodifiable view of the stored contracts. */
    public List<TradeContractEntry> getTradeContracts() {
        return Collections.unmodifiableList(this.tradeContracts);
    }

    /** The contracts in force: all stored contracts while {@link TradeDoor#isOpen} holds for the
     * colony, otherwise none. The stored data is untouched either way. */
    public List<TradeContractEntry> operativeContracts() {
        // A closed door yields an empty list but leaves the stored contracts intact, so they come
        // back when it reopens.
        return TradeDoor.isOpen(this.building.getColony()) ? getTradeContracts() : List.of();
    }

    /** Always available. */
    public boolean isEmpireAvailable() { return true; }

    /** Adds a mirrored contract entry and returns it. */
    public TradeContractEntry addMirror(final TradeContractEntry entry) {
        this.tradeContracts.add(entry);
        this.markDirty();
        return entry;
    }

    /** Remove by contract id; returns whether anything was removed. */
    public boolean removeContract(final UUID id) {
        // Every entry with this id is removed, and the module is marked dirty only if at least one
        // was.
        final boolean removed = this.tradeContracts.removeIf(c -> c.id().equals(id));
        if (removed) {
            this.markDirty();
        }
        return removed;
    }

    @Override
    public void deserializeNBT(final HolderLookup.@NotNull Provider provider,
                               final @NotNull CompoundTag compound) {
        // Clearing first makes a reload replace the list rather than append to it. A compound
        // without the tag leaves no contracts.
        this.tradeContracts.clear();

        if (compound.contains(TAG_CONTRACTS)) {
            final ListTag list = compound.getList(TAG_CONTRACTS, Tag.TAG_COMPOUND);
            int dropped = 0;
            for (int i = 0; i < list.size(); i++) {
                final TradeContractEntry entry =
                        TradeContractEntry.fromNbt(provider, list.getCompound(i));
                // A null entry could not be read. It is counted for the log, and since it is not
                // kept, the next save no longer writes it.
                if (entry != null) {
                    this.tradeContracts.add(entry);
                } else {
                    dropped++;
                }
            }
            if (dropped > 0) {
                LOGGER.info("[SupplyLines] Dropped {} legacy interval-model trade contract(s) on read"
                        + " (pre-listing re-cut to the mirrored threshold+stamp model, wiki 178)", dropped);
            }
        }
        // Earmarks decode independently of the contracts.
        this.rackEarmarks.clear();
        if (compound.contains(TAG_EARMARKS)) {
            final ListTag el = compound.getList(TAG_EARMARKS, Tag.TAG_COMPOUND);
            for (int i = 0; i < el.size(); i++) {
                final CompoundTag row = el.getCompound(i);
                final ItemStack stack = ItemStack.parseOptional(provider, row.getCompound(TAG_EARMARK_ITEM));
                final int ecount = row.getInt(TAG_EARMARK_COUNT);
                // Rows with an empty item or a count of zero or less are skipped.
                if (!stack.isEmpty() && ecount > 0) {
                    this.rackEarmarks.put(new ItemMatch.ItemStackKey(stack), ecount);
                }
            }
        }
        // getList returns an empty list for a missing tag, so a compound without hops gives the
        // ledger empty input.
        this.hopLedger.readNbt(provider, compound.getList(TAG_HOPS, Tag.TAG_COMPOUND));
    }

    @Override
    public void serializeNBT(final HolderLookup.@NotNull Provider provider,
                             final @NotNull CompoundTag compound) {
        final ListTag tradeList = new ListTag();
        for (final TradeContractEntry c : this.tradeContracts) {
            tradeList.add(c.toNbt(provider));
        }
        compound.put(TAG_CONTRACTS, tradeList);
        final ListTag earmarkList = new ListTag();
        for (final Map.Entry<ItemMatch.ItemStackKey, Integer> e : this.rackEarmarks.entrySet()) {
            final CompoundTag row = new CompoundTag();
            // The key is stored as a stack, and the count goes in its own field of the same row.
            row.put(TAG_EARMARK_ITEM, e.getKey().toStack().save(provider));
            row.putInt(TAG_EARMARK_COUNT, e.getValue());
            earmarkList.add(row);
        }
        compound.put(TAG_EARMARKS, earmarkList);
        compound.put(TAG_HOPS, this.hopLedger.toNbt(provider));
    }

    @Override
    public void serializeToView(final @NotNull RegistryFriendlyByteBuf buf) {
        // The view must read fields in this exact order. First the availability flag, then the
        // contract count. Each contract has its entry, staged count and partner name. Then comes
        // the sibling count, and each sibling has its id, dimension and name.
        buf.writeBoolean(this.isEmpireAvailable());
        final IColony colony =
                this.getBuilding() != null ? this.getBuilding().getColony() : null;
        // Contracts — each serialized by the entry itself, followed by the live staged quantity
        // and the counterparty colony name resolved server-side.
        buf.writeInt(this.tradeContracts.size());
        // All stored contracts are sent, not just operativeContracts, so the view sees them even
        // while the door is closed.
        for (final TradeContractEntry c : this.tradeContracts) {
            c.toBuf(buf);
            int staged = 0;
            if (colony != null) {
                final UUID stageFreq = TradeContracts.stageNetworkOf(colony, c);
                if (stageFreq != null) {
                    // Live count of the contract's stack on the stage network.
                    final InventorySummary stage = LogisticsManager.getSummaryOfNetwork(stageFreq, false);
                    // A network with no summary reports 0 staged.
                    staged = stage == null ? 0 : stage.getCountOf(c.stack());
                }
            }
            buf.writeInt(staged);
            final ColonyRef partnerRef = c.counterparty();
            final IColony counterparty = EmpireApi.getColonyByRef(partnerRef);
            // A counterparty that does not resolve is shown as "Colony " plus its id.
            buf.writeUtf(counterparty != null ? counterparty.getName() : "Colony " + partnerRef.id());
        }
        // Sibling colonies that resolve: id + dimension + name.
        final List<ColonyRef> siblingRefs = colony != null
                ? EmpireApi.getSiblingRefs(colony) : List.of();
        // Unresolved siblings are filtered out before the count is written, so the count matches
        // the rows that follow.
        final List<IColony> siblings = new ArrayList<>();
        for (final ColonyRef ref : siblingRefs) {
            final IColony sibling = EmpireApi.getColonyByRef(ref);
            if (sibling != null) {
                siblings.add(sibling);
            }
        }
        buf.writeInt(siblings.size());
        for (final IColony sibling : siblings) {
            buf.writeInt(sibling.getID());
            buf.writeResourceLocation(sibling.getDimension().location());
            buf.writeUtf(sibling.getName());
        }
    }
}
