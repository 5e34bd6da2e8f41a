// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.handling.IPayloadContext): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the delivery: the player on the other end, and the main-thread queue. */
public interface IPayloadContext {
    /** The sending player for server-bound payloads, the receiving player for client-bound ones. */
    Player player();

    /** Runs {@code task} on the main thread; the stand-in delivers on the caller's thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
