// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The client singleton; its level and player are null until the host sets them. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
