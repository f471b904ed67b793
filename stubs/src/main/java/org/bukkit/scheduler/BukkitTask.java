// Stand-in for Bukkit's org.bukkit.scheduler.BukkitTask: a scheduled task's id.
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
}
