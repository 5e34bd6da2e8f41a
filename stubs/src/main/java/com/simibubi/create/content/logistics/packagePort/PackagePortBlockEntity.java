// Stand-in for Create 6 (com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.packagePort;

import com.simibubi.create.foundation.blockEntity.LoadedBlockEntities;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A port that receives packages addressed to its {@link #addressFilter}. Ports that have a level are
 * listed by {@link #loaded()}.
 */
public abstract class PackagePortBlockEntity extends SmartBlockEntity {
    private static final LoadedBlockEntities<PackagePortBlockEntity> LOADED = new LoadedBlockEntities<>();

    public boolean acceptsPackages = true;
    public String addressFilter = "";

    protected PackagePortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Called after {@link #addressFilter} changed; marks the port changed. */
    public void filterChanged() {
        setChanged();
    }

    @Override
    public void initialize() {
        super.initialize();
        LOADED.add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        LOADED.remove(this);
    }

    /** The ports that currently have a level. */
    public static List<PackagePortBlockEntity> loaded() {
        return LOADED.list();
    }
}
