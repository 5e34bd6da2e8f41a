package com.mivetix.colonyworks.mixin;

import com.ldtteam.structurize.util.BlockUtils;
import com.minecolonies.core.entity.ai.workers.AbstractEntityAIStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Moves {@code #colonyworks:force_solid_pass} blocks between the builder's
 * build and decoration passes.
 *
 * <p>Both redirects OR the tag test into the original predicate, so every
 * block not in the tag keeps the original behaviour.
 */
@Mixin(value = AbstractEntityAIStructure.class, remap = false)
public abstract class ForceSolidPassMixin {

    /**
     * This must name the same tag as ForceSolidPassScanMixin. Otherwise materials are counted in a
     * different pass from the one the block is built in.
     */
    private static final TagKey<Block> FORCE_SOLID_PASS = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("colonyworks", "force_solid_pass"));

    // Build pass: tagged blocks also pass the canBlockFloatInAir check.
    @Redirect(
            method = "skipBuilding",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/ldtteam/structurize/util/BlockUtils;canBlockFloatInAir(Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            remap = false)
    private boolean colonyworks$forceSolidIntoBuildPass(BlockState block) {
        // The OR only widens the check. Tagged blocks count as able to float in air, and untagged
        // blocks get the original result.
        return BlockUtils.canBlockFloatInAir(block) || block.is(FORCE_SOLID_PASS);
    }

    // Decoration pass: tagged blocks also pass the isAnySolid check.
    @Redirect(
            method = "skipDecorate",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/ldtteam/structurize/util/BlockUtils;isAnySolid(Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            remap = false)
    private boolean colonyworks$forceSolidOutOfDecoPass(BlockState block) {
        // Keep this in step with the build-pass redirect and with the scan mixin's isAnySolid
        // redirect, which apply the same test.
        return BlockUtils.isAnySolid(block) || block.is(FORCE_SOLID_PASS);
    }
}
