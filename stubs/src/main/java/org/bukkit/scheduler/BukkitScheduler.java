// Stand-in for Paper's API: runs repeating tasks as the stand-in server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Ticks advance only through this call, not by themselves as on a server.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            List.copyOf(tasks).forEach(task -> task.runIfDue(currentTick));
        }
    }
}
