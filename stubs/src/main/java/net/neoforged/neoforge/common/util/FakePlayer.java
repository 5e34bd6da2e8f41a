// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.common.util.FakePlayer): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player with no client behind it, used by machines and workers to act in the world. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(final ServerLevel level, final GameProfile name) {
        super(level.getServer(), level, name);
    }
}
