// Stand-in for Minecraft 1.21.1 (net.minecraft.network.ConnectionProtocol): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network;

/** Connection phases. */
public enum ConnectionProtocol {
    HANDSHAKING, PLAY, STATUS, LOGIN, CONFIGURATION
}
