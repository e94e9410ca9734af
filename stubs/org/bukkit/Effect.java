// Stand-in for the Bukkit API (see README): the effects the plug-in plays.
package org.bukkit;

public enum Effect {
	MOBSPAWNER_FLAMES, BOW_FIRE
}
