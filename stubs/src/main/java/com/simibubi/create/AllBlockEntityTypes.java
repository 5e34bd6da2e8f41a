// Stand-in for Create 6 (com.simibubi.create.AllBlockEntityTypes): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.content.logistics.factoryBoard.FactoryPanelBlockEntity;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;
import com.simibubi.create.content.logistics.stockTicker.StockTickerBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block entity types; the blocks in {@link AllBlocks} create their block entities through these. */
public class AllBlockEntityTypes {
    /**
     * These fields are plain BlockEntityType values, where Create declares BlockEntityEntry
     * wrappers, so callers here use them directly instead of going through get().
     */
    public static final BlockEntityType<KineticBlockEntity> KINETIC =
            type((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.KINETIC, pos, state));
    public static final BlockEntityType<BeltBlockEntity> BELT =
            type((pos, state) -> new BeltBlockEntity(AllBlockEntityTypes.BELT, pos, state));
    public static final BlockEntityType<EncasedFanBlockEntity> ENCASED_FAN =
            type((pos, state) -> new EncasedFanBlockEntity(AllBlockEntityTypes.ENCASED_FAN, pos, state));
    public static final BlockEntityType<SawBlockEntity> SAW =
            type((pos, state) -> new SawBlockEntity(AllBlockEntityTypes.SAW, pos, state));
    public static final BlockEntityType<ChuteBlockEntity> CHUTE =
            type((pos, state) -> new ChuteBlockEntity(AllBlockEntityTypes.CHUTE, pos, state));
    public static final BlockEntityType<FunnelBlockEntity> FUNNEL =
            type((pos, state) -> new FunnelBlockEntity(AllBlockEntityTypes.FUNNEL, pos, state));
    public static final BlockEntityType<PackagerBlockEntity> PACKAGER =
            type((pos, state) -> new PackagerBlockEntity(AllBlockEntityTypes.PACKAGER, pos, state));
    public static final BlockEntityType<PackagerLinkBlockEntity> PACKAGER_LINK =
            type((pos, state) -> new PackagerLinkBlockEntity(AllBlockEntityTypes.PACKAGER_LINK, pos, state));
    public static final BlockEntityType<StockTickerBlockEntity> STOCK_TICKER =
            type((pos, state) -> new StockTickerBlockEntity(AllBlockEntityTypes.STOCK_TICKER, pos, state));
    public static final BlockEntityType<FrogportBlockEntity> FROGPORT =
            type((pos, state) -> new FrogportBlockEntity(AllBlockEntityTypes.FROGPORT, pos, state));
    public static final BlockEntityType<FactoryPanelBlockEntity> FACTORY_PANEL =
            type((pos, state) -> new FactoryPanelBlockEntity(AllBlockEntityTypes.FACTORY_PANEL, pos, state));
    public static final BlockEntityType<BlazeBurnerBlockEntity> BLAZE_BURNER =
            type((pos, state) -> new BlazeBurnerBlockEntity(AllBlockEntityTypes.BLAZE_BURNER, pos, state));

    /**
     * Each type here is built with an empty set of valid blocks and is never added to the block
     * entity type registry, whereas Create registers every type through Registrate and ties it to
     * its blocks.
     */
    private static <T extends BlockEntity> BlockEntityType<T> type(BlockEntityType.BlockEntitySupplier<T> factory) {
        return new BlockEntityType<>(factory, Set.of());
    }
}
