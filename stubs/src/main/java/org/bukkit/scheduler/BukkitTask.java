// Stand-in for a task on the game server's scheduler, due a number of ticks from now.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;

public class BukkitTask {

    public final Runnable task;
    public final long due;

    public BukkitTask(Runnable task, long delay) {
        this.task = task;
        this.due = Bukkit.server.ticks + delay;
        Bukkit.server.tasks.add(this);
    }

    public void cancel() { Bukkit.server.tasks.remove(this); }
}
