// Stand-in for Create 6 (com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.kinetics.fan.processing;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The fan processing types; each is valid where one of its catalyst blocks stands. */
public class AllFanProcessingTypes {
    public static final FanProcessingType SPLASHING = new CatalystType("splashing", "minecraft:water");
    public static final FanProcessingType BLASTING = new CatalystType("blasting", "minecraft:lava", "minecraft:fire");
    public static final FanProcessingType SMOKING = new CatalystType("smoking", "minecraft:campfire");
    public static final FanProcessingType HAUNTING = new CatalystType("haunting", "minecraft:soul_fire", "minecraft:soul_campfire");

    static final List<FanProcessingType> ALL = List.of(SPLASHING, BLASTING, SMOKING, HAUNTING);

    /** A type recognised by the registry id of the block at the position. */
    public static final class CatalystType implements FanProcessingType {
        private final String name;
        private final Set<String> catalystIds;

        public CatalystType(String name, String... catalystIds) {
            this.name = name;
            this.catalystIds = Set.of(catalystIds);
        }

        @Override
        public boolean isValidAt(Level level, BlockPos pos) {
            if (level == null || !level.isLoaded(pos)) return false;
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
            return id != null && catalystIds.contains(id.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
