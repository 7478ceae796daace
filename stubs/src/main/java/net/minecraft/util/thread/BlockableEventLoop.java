// Stand-in for Minecraft 1.21.1 (not the real game): a side's main thread, as a queue of work that
// runs before the next input is read.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    @Override
    public void execute(Runnable task) {
        // Always queued; the game runs it at once on its own thread.
        tasks.add(task);
    }

    /** Runs the queued work; true when there was some. */
    public boolean runAllTasks() {
        boolean ran = !tasks.isEmpty();
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        return ran;
    }
}
