// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/** Work handed to a side (client or server) to run at the start of its next tick. */
public abstract class BlockableEventLoop {
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        pending.add(() -> {
            task.run();
            future.complete(null);
        });
        return future;
    }

    /** Runs what was queued before this call; work queued meanwhile waits for the next tick. */
    protected void runAllTasks() {
        for (int count = pending.size(); count > 0; count--) {
            pending.poll().run();
        }
    }
}
