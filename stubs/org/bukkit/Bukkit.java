// Stand-in for the Bukkit API (see README): the static door to the running stand-in server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	/**
	 * Every new Server sets this again, where Bukkit refuses a second server.
	 */
	static Server server;

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
