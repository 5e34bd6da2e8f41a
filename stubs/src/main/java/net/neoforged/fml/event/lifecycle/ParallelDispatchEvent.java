// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.event.lifecycle.ParallelDispatchEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * A setup event whose listeners may defer work to the main thread. {@link #enqueueWork} queues the
 * work; whoever posted the event calls {@link #runEnqueuedWork()} afterwards, which runs the queue in order.
 */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> queue = new ArrayList<>();

    protected ParallelDispatchEvent() {
    }

    public CompletableFuture<Void> enqueueWork(final Runnable work) {
        final CompletableFuture<Void> future = new CompletableFuture<>();
        queue.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** Runs and clears the queued work in the order it was queued; a failing item does not stop the rest. */
    public void runEnqueuedWork() {
        final List<Runnable> work = new ArrayList<>(queue);
        queue.clear();
        work.forEach(Runnable::run);
    }
}
