// Stand-in for MineColonies (com.minecolonies.api.creativetab.ModCreativeTabs): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.creativetab;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host's creative tabs (its register must be put on the mod bus by whoever starts the host). */
public final class ModCreativeTabs
{
    public static final DeferredRegister<CreativeModeTab> TAB_REG =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"), "minecolonies");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> HUTS = TAB_REG.register("mchuts",
        () -> new CreativeModeTab(Component.translatable("itemGroup.minecolonies.huts")));

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GENERAL = TAB_REG.register("mcgeneral",
        () -> new CreativeModeTab(Component.translatable("itemGroup.minecolonies.general")));

    private ModCreativeTabs()
    {
    }
}
