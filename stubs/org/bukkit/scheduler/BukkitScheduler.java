// Stand-in for the Bukkit API (see README): runs tasks on the server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Map<Integer, long[]> times = new LinkedHashMap<Integer, long[]>();
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<Integer, Runnable>();
	private int lastId;
	private long now;

	/** Runs the task after delay ticks, then every period ticks, until it is cancelled. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, task);
		times.put(lastId, new long[] {now + delay, period});
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
		times.remove(id);
	}

	/** One tick: runs each task that is due, then moves the clock on. */
	public void tick() {
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			long[] time = times.get(id);
			if (time != null && time[0] <= now) {
				time[0] += time[1];
				tasks.get(id).run();
			}
		}
		now++;
	}
}
