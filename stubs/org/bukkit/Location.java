// Stand-in for the Bukkit API (see README): a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/** The chunk of 16 by 16 columns that holds this point. */
	public Chunk getChunk() {
		return new Chunk(world, (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
	}

	public Block getBlock() {
		// Ignores y and gives the surface block of the column, unlike Bukkit.
		return new Block(world.getType((int) Math.floor(x), (int) Math.floor(z)));
	}

	public String toString() {
		return world.getName() + " " + x + ", " + y + ", " + z;
	}
}
