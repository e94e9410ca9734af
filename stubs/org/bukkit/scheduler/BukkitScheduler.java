// Stand-in for the Bukkit API (see README): runs tasks on the server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {
		final Runnable run;
		final long period;
		long next;

		Task(Runnable run, long next, long period) {
			this.run = run;
			this.next = next;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int lastId;
	private long now;

	/** Runs the task after delay ticks, then every period ticks, until it is cancelled. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		// Ignores the plug-in, so disabling it cancels nothing, unlike Bukkit.
		tasks.put(++lastId, new Task(task, now + delay, period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** One tick: runs each task that is due, then moves the clock on. */
	public void tick() {
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			// A task cancelled earlier in this tick is gone from the map
			Task task = tasks.get(id);
			if (task != null && task.next <= now) {
				task.next += task.period;
				task.run.run();
			}
		}
		now++;
	}
}
