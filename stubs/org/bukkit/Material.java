// Stand-in for the Bukkit API (see README): the surface blocks of the stand-in terrain.
package org.bukkit;

public enum Material {
	GRASS, NETHERRACK, END_STONE, WATER, LAVA
}
