/*
 * Turns a fixed list of declared modules into stage seeds for the topology scan. For each module
 * it looks up the declared machine block id in the block registry and passes the idiom, anchor,
 * region and drive through unchanged. It reports itself as module-driven, which lets RigTopology
 * treat ticker and basin stages as set-staged.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class ModuleStageSource implements StageSource {
    private final List<Decl> modules;

    public ModuleStageSource(List<Decl> modules) {
        // List.copyOf takes an immutable snapshot, so later changes to the caller's list do not
        // change the seeds; it also rejects null entries.
        this.modules = List.copyOf(modules);
    }

    @Override
    public List<StageSeed> seeds(Level level) {
        List<StageSeed> seeds = new ArrayList<>(modules.size());
        for (Decl d : modules) {
            // ResourceLocation.parse throws on a malformed id, which aborts the whole seeds call.
            Block machineBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(d.machineBlockId()));
            // The block registry returns air for an unknown id. Such a seed keeps its id string
            // but gets a null machineBlock.
            if (machineBlock == Blocks.AIR) {
                machineBlock = null;
            }
            seeds.add(new StageSeed(machineBlock, d.machineBlockId(),
                    d.idiom(), d.anchor(), null, d.region(), d.drive()));
        }
        return seeds;
    }

    @Override
    public Set<String> machineBlockIds(Level level) {
        Set<String> ids = new HashSet<>();
        // A set, so modules that share one machine block id collapse to a single entry.
        for (Decl d : modules) ids.add(d.machineBlockId());
        return ids;
    }

    @Override
    public boolean isModuleDriven() {
        return true;
    }

    public record Decl(String machineBlockId, RigTopology.Idiom idiom, BlockPos anchor,
                       BoundingBox region, RigTopology.Drive drive) { }
}
