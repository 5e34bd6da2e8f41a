// Stand-in for Structurize (com.ldtteam.structurize.blueprints.v1.Blueprint): plain replacement for the stand-in host.
package com.ldtteam.structurize.blueprints.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A structure: its name, size and block states by position relative to its corner. */
public class Blueprint {
    private String name;
    private final short sizeX;
    private final short sizeY;
    private final short sizeZ;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    public Blueprint(final String name, final short sizeX, final short sizeY, final short sizeZ) {
        this.name = name;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public short getSizeX() {
        return sizeX;
    }

    public short getSizeY() {
        return sizeY;
    }

    public short getSizeZ() {
        return sizeZ;
    }

    public void setBlockState(final BlockPos pos, final BlockState state) {
        blocks.put(pos.immutable(), state);
    }

    @Nullable
    public BlockState getBlockState(final BlockPos pos) {
        return blocks.get(pos);
    }

    public Map<BlockPos, BlockState> getBlocks() {
        return Collections.unmodifiableMap(blocks);
    }
}
