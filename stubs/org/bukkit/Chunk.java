// Stand-in for the Bukkit API (see README): a chunk, loaded or not, of a world.
package org.bukkit;

public class Chunk {

	private final World world;
	private final String key;

	public Chunk(World world, int x, int z) {
		this.world = world;
		key = x + "," + z;
	}

	public boolean isLoaded() {
		return world.loaded.contains(key);
	}

	public void load() {
		world.loaded.add(key);
	}
}
