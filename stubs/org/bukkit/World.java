// Stand-in for the Bukkit API (see README): a world whose terrain is a fixed function of its name and the column.
package org.bukkit;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

public class World {

	private final String name;
	private final Material ground;
	// Tenths of the surface under lava and under water, in patches of 8 by 8 columns
	private final int lava, water;
	final Set<String> loaded = new HashSet<String>();

	public World(String name, Material ground, int lava, int water) {
		this.name = name;
		this.ground = ground;
		this.lava = lava;
		this.water = water;
	}

	public String getName() {
		return name;
	}

	public int getHighestBlockYAt(int x, int z) {
		// Always 62 to 66, from x and z alone; no chunk gets loaded, unlike Bukkit.
		return 62 + Math.floorMod(x * 7 + z * 13, 5);
	}

	/** The surface block of the column. */
	Material getType(int x, int z) {
		int patch = new Random(Objects.hash(name, x >> 3, z >> 3)).nextInt(10);
		return patch < lava ? Material.LAVA : patch < lava + water ? Material.WATER : ground;
	}

	public void playEffect(Location location, Effect effect, int data) {
		System.out.println("* " + effect + " at " + location);
	}

	public void playEffect(Location location, Effect effect, int data, int radius) {
		System.out.println("* " + effect + " at " + location + " within " + radius);
	}
}
