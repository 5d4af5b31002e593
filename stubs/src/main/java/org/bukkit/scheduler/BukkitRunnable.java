// Stand-in for a task that a plug-in hands to the game server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) { return new BukkitTask(this, delay); }

    public BukkitTask runTask(JavaPlugin plugin) { return runTaskLater(plugin, 1); }
}
