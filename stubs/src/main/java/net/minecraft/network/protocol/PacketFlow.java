// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.PacketFlow): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.protocol;

/** Direction of a packet. */
public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public PacketFlow getOpposite() {
        return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
    }
}
