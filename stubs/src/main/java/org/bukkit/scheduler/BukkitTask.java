// Stand-in for Paper's API: a scheduled repeating task.
package org.bukkit.scheduler;

/**
 * Unlike Bukkit's interface, this stub task has no id or owner.
 */
public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long firstRun, long period) {
        this.task = task;
        this.nextRun = firstRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void runIfDue(long tick) {
        if (!cancelled && tick >= nextRun) {
            nextRun = tick + period;
            task.run();
        }
    }
}
