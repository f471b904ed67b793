// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: sync tasks run on the server's ticks,
// async tasks on other threads.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final class Task implements BukkitTask {
		final int id = ids.incrementAndGet();
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long nextRun;

		Task(Plugin plugin, Runnable runnable, long delay, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			this.nextRun = currentTick + Math.max(1, delay);
		}

		@Override
		public int getTaskId() {
			return id;
		}
	}

	private final AtomicInteger ids = new AtomicInteger();
	private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
	private final ExecutorService async = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "Scheduler async");
		t.setDaemon(true);
		return t;
	});
	private long currentTick;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		Task t = new Task(plugin, task, delay, period);
		tasks.add(t);
		return t.id;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		Task t = new Task(plugin, task, 0, -1);
		async.execute(() -> run(t));
		return t;
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/** One server tick: runs the sync tasks that are due. */
	public void heartbeat() {
		currentTick++;
		for (Task t : tasks) {
			if (t.nextRun > currentTick) {
				continue;
			}
			if (t.period > 0) {
				t.nextRun = currentTick + t.period;
			} else {
				tasks.remove(t);
			}
			run(t);
		}
	}

	private void run(Task t) {
		try {
			t.runnable.run();
		} catch (Throwable e) {
			Bukkit.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.plugin.getName() + " generated an exception", e);
		}
	}
}
