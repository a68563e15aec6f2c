// Stand-in for Paper's BukkitScheduler: runs tasks by server ticks, on the thread that calls tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /** Runs the task after the delay, then every period ticks until cancelled (a period below 1 runs it once). */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** The tasks still waiting to run. */
    public List<BukkitTask> getPendingTasks() {
        tasks.removeIf(BukkitTask::isCancelled);
        return new ArrayList<>(tasks);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** Advances one tick and runs each task that is due. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : getPendingTasks()) {
            if (t.isCancelled() || t.due > currentTick) continue;
            if (t.period > 0) t.due += t.period;
            else t.cancel();
            t.task.run();
        }
    }
}
