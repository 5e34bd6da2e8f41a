package com.mivetix.colonyworks.colony.manager.recipe;

import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.colony.manager.topology.StageSource.StageSeed;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Which recipe types the machines of a set of stage seeds can run, keyed
 * by machine block id.
 */
public final class MachineCapabilities {
    private MachineCapabilities() {}

    /** Fixed pairings: machine block id → recipe type ids it works. */
    private static final Map<String, List<String>> STATIC_CAPS = Map.of(
        "create:millstone", List.of("create:milling"),
        "create:crushing_wheel", List.of("create:crushing", "create:milling"),
        "create:mechanical_mixer", List.of("create:mixing"),
        "create:deployer", List.of("create:deploying"),
        "create_enchantment_industry:mechanical_grindstone",
            List.of("create:sandpaper_polishing", "create_enchantment_industry:grinding")
    );

    /** Blocks in front of a fan searched for a processing type when the
     *  fan's own air current gives none. */
    private static final int FALLBACK_SCAN = 8;

    /** Recipe types per machine block id across all seeds; machines that
     *  resolve to no type are left out. */
    public static Map<String, Set<String>> resolve(Level level, List<StageSeed> seeds) {
        Map<String, Set<String>> caps = new HashMap<>();
        for (StageSeed seed : seeds) {
            Set<String> types = resolveSeed(level, seed);
            if (!types.isEmpty()) {
                // Seeds that share a machine id pool their types, so one press over a basin and
                // one elsewhere give that id both compacting and pressing.
                caps.computeIfAbsent(seed.machineBlockId(), k -> new HashSet<>()).addAll(types);
            }
        }
        return caps;
    }

    /** Recipe types one seed's machine can run: the press by its idiom,
     *  the fan by its air current, the saw by config, everything else
     *  through STATIC_CAPS (empty when unknown). */
    public static Set<String> resolveSeed(Level level, StageSeed seed) {
        String id = seed.machineBlockId();
        Set<String> caps;
        switch (id) {
            case "create:mechanical_press":
                caps = pressCaps(seed.idiom());
                break;
            case "create:encased_fan":
                caps = fanCaps(level, seed);
                break;
            case "create:mechanical_saw":
                caps = sawCaps();
                break;
            default:
                // Copied into a mutable set, since the Map.of and List.of values cannot be
                // changed. An unknown id yields an empty set, which resolve drops.
                caps = new HashSet<>(STATIC_CAPS.getOrDefault(id, List.of()));
                break;
        }
        return caps;
    }

    /** Cutting always; stonecutting only when the server config allows it on saws. */
    private static Set<String> sawCaps() {
        Set<String> types = new HashSet<>();
        types.add("create:cutting");
        // The config is read on every call, so a changed setting applies at the next resolve.
        if (AllConfigs.server().recipes.allowStonecuttingOnSaw.get()) {
            types.add("minecraft:stonecutting");
        }
        return types;
    }

    /** A press over a basin compacts; otherwise it presses. */
    private static Set<String> pressCaps(RigTopology.Idiom idiom) {
        Set<String> types = new HashSet<>();
        // Any idiom other than BASIN, null included, counts as pressing.
        if (idiom == RigTopology.Idiom.BASIN) {
            types.add("create:compacting");
        } else {
            types.add("create:pressing");
        }
        return types;
    }

    /** Processing types of every fan in the seed's region. */
    private static Set<String> fanCaps(Level level, StageSeed seed) {
        Set<String> types = new HashSet<>();
        Block fanBlock = seed.machineBlock();
        BoundingBox r = seed.region();
        // A seed without a machine block or region contributes nothing.
        if (fanBlock == null || r == null) return types;
        for (BlockPos p : BlockPos.betweenClosed(r.minX(), r.minY(), r.minZ(),
                                                  r.maxX(), r.maxY(), r.maxZ())) {
            if (!level.getBlockState(p).is(fanBlock)) continue;
            // betweenClosed hands out one mutable position that it reuses between iterations, so
            // it is frozen before being passed on.
            FanProcessingType t = detectFanType(level, p.immutable());
            if (t == AllFanProcessingTypes.SPLASHING) {
                types.add("create:splashing");
            } else if (t == AllFanProcessingTypes.HAUNTING) {
                types.add("create:haunting");
            } else if (t == AllFanProcessingTypes.BLASTING) {
                // Blasting and smoking fans both also offer smelting, so a smelting recipe
                // resolves to either kind of fan.
                types.add("minecraft:blasting");
                types.add("minecraft:smelting");
            } else if (t == AllFanProcessingTypes.SMOKING) {
                types.add("minecraft:smoking");
                types.add("minecraft:smelting");
            }
        }
        return types;
    }

    /** The first processing type along the fan's air current, falling back
     *  to scanning the blocks the fan faces until a full block stops it. */
    private static FanProcessingType detectFanType(Level level, BlockPos fanPos) {
        if (level.getBlockEntity(fanPos) instanceof EncasedFanBlockEntity fan) {
            AirCurrent ac = fan.getAirCurrent();
            // A current shorter than one block is treated as absent, and the block scan below runs
            // instead.
            if (ac != null && ac.maxDistance >= 1.0F) {
                // The loop includes the rounded-up end, so a maxDistance of 3.2 checks distances 0
                // to 4.
                for (int d = 0; d <= Math.ceil(ac.maxDistance); d++) {
                    FanProcessingType t = ac.getTypeAt(d);
                    if (t != null) return t;
                }
            }
        }
        BlockState state = level.getBlockState(fanPos);
        // A block with no FACING property has no direction to scan, so it reports no type.
        if (!state.hasProperty(BlockStateProperties.FACING)) return null;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        for (int d = 1; d <= FALLBACK_SCAN; d++) {
            BlockPos p = fanPos.relative(facing, d);
            FanProcessingType t = FanProcessingType.getAt(level, p);
            if (t != null) return t;
            // The type is checked before the stop test, so a full block that itself supplies a
            // type still counts.
            if (level.getBlockState(p).isCollisionShapeFullBlock(level, p)) break;
        }
        return null;
    }

    /** Whether a Create fluid pipe lies anywhere in the seed's region. */
    public static boolean basinHasPipe(Level level, StageSeed seed) {
        var r = seed.region();
        // A null level or region counts as no pipe.
        if (level == null || r == null) return false;
        Block pipe = BuiltInRegistries.BLOCK.get(
            ResourceLocation.parse("create:fluid_pipe"));
        for (BlockPos p : BlockPos.betweenClosed(r.minX(), r.minY(), r.minZ(),
                                                  r.maxX(), r.maxY(), r.maxZ())) {
            if (level.getBlockState(p).is(pipe)) return true;
        }
        return false;
    }

    /** Machine ids that can handle fluids: basin machines (mixers and
     *  presses over a basin) whose region holds a fluid pipe. */
    public static Set<String> fluidCapableMachineIds(Level level, List<StageSeed> seeds) {
        Set<String> out = new HashSet<>();
        for (StageSeed seed : seeds) {
            String id = seed.machineBlockId();
            // A mixer qualifies in any idiom; a press qualifies only over a basin.
            boolean basin = "create:mechanical_mixer".equals(id)
                || ("create:mechanical_press".equals(id)
                    && seed.idiom() == RigTopology.Idiom.BASIN);
            // The result holds ids, so one piped seed marks its machine id as fluid-capable for
            // every seed with that id.
            if (basin && basinHasPipe(level, seed)) out.add(id);
        }
        return out;
    }
}
