// Stand-in for the Bukkit API (see README): a player; what they are told prints on the console.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private Location location;
	private boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		// The same object on every call, where Bukkit gives a new copy.
		return location;
	}

	/** Loads the destination chunk and moves the player there. */
	public boolean teleport(Location location) {
		location.getChunk().load();
		this.location = location;
		System.out.println(name + " is now at " + location);
		return true;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Operators have every permission, other players none, as no permission plug-in is loaded. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}
}
