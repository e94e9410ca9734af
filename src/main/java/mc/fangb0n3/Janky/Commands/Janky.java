/*
 * Handles the jtp and janky commands by teleporting a player to a random surface point, either at
 * once or after a countdown that a repeating scheduler task drives once per second. onCommand
 * checks permission, that the sender is a player and that the current world is not in
 * disabled-worlds. It then picks the target world: the current one when there is no argument or
 * uses-community is off, otherwise a named world that is both loaded and listed in
 * community-worlds. coordGenerate supplies the location and keeps its last pick in the shared
 * coords map. Every successful teleport path ends by reloading the plugin config.
 */
package mc.fangb0n3.Janky.Commands;

import io.netty.util.internal.ThreadLocalRandom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mc.fangb0n3.Janky.Main;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Janky implements CommandExecutor {
	
    /**
     * Static, so each instance that Main creates overwrites it with the same plugin; the scheduled
     * tasks and coordGenerate read config and worlds through it.
     */
    static Main plugin;
    
    public Janky(Main main) {
        plugin = main;
    }
    
    /**
     * Refilled from config at the start of each command, so edits to disabled-worlds and
     * community-worlds apply once the config has been reloaded.
     */
    List<String> disabledWorlds = new ArrayList<String>();
    List<String> commWorlds = new ArrayList<String>();

    /**
     * Holds the last generated point under the keys x, y and z; coordGenerate fills it and the
     * teleport paths clear it afterwards.
     */
    HashMap<String, Integer> coords = new HashMap<String, Integer>();
    
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){

    	// label is the alias the player typed; any other alias that reaches this executor falls
    	// through to return false.
    	if (label.equalsIgnoreCase("jtp") || label.equalsIgnoreCase("janky")){
    		disabledWorlds = plugin.getConfig().getStringList("disabled-worlds");
    		commWorlds = plugin.getConfig().getStringList("community-worlds");
    		// The checks run in this order: permission, player-only, then disabled world; each
    		// failure sends the prefix plus a configured message and returns true, so Bukkit shows
    		// no usage text.
    		if (!sender.hasPermission("janky.use")){
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("errors.no-perms")));
    			return true;
    		}
    		if (!(sender instanceof Player)){
    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("errors.not-here")));
    			return true;
    		}
    		Player pl = (Player)sender;
    		// World names are compared ignoring case, so an entry Nether also blocks a player in a
    		// world named nether.
    		if(disabledWorlds != null){
            	for(String w : disabledWorlds){
                	if (w.equalsIgnoreCase(pl.getWorld().getName())){
                		pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("errors.not-here")));
                		return true;
                	}
            	}
    		}
    		// The number of arguments picks the branch: none teleports in the current world, one
    		// may name a community world, and more than one falls through to return false.
    		if (args.length == 0){
    			if (plugin.getConfig().getBoolean("wait")){
    				
    	    		System.out.println("Wait message true!");
    	    		
    	    		// wait-delay is in seconds; the countdown below adds one per 20-tick run.
    	    		final int waitDelay = plugin.getConfig().getInt("wait-delay");
    	    		
    	    		pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.wait-message-delay").replace("{wait-secs}", Integer.toString(waitDelay))));
    	          
    	    		// Each countdown keeps its own count and id; the task fires at once (delay 0) and
    	    		// then every 20 ticks, about once a second, so with wait-delay 3 the teleport
    	    		// happens on the fourth run, roughly 3 seconds later.
    	    		final int[] taskID = new int[1];
    	          
    	    		// The id goes into a one-element array because the anonymous task can only
    	    		// capture final locals yet needs the id to cancel itself; sync tasks run on
    	    		// the main thread, which is busy running this command, so the id is stored
    	    		// before the first run.
    	    		taskID[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable()
                  {
                      // Seconds elapsed in the current wait countdown
                      int elapsed;
                      public void run()
                      {
                    	  // During the countdown, flames play at the player's current position
                    	  // with radius 10, so the effect follows the player if they move.
                    	  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0, 10);
                    	  
                    	  
                          if (elapsed >= waitDelay)
                          {
                    		  // Passing null makes coordGenerate use whatever world the player is
                    		  // in when the countdown ends, not the world they were in when they
                    		  // typed the command.
                    		  Location dest = coordGenerate(pl, null);
                    		  pl.teleport(dest);
                    		  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
                    		  pl.getWorld().playEffect(pl.getLocation(), Effect.BOW_FIRE, 0);
                    		  pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));                          
                    		  // Cancelling here stops further runs; the flame effect at the top
                    		  // has already played on this final run.
                    		  Bukkit.getScheduler().cancelTask(taskID[0]);
                    		  coords.clear();
                    		  // Rereads config.yml from disk, so settings edited while the server
                    		  // runs apply to the next command.
                    		  plugin.reloadConfig();
                          }
                          else {
                        	  elapsed++;
                          }
                      }
                  }, 0L, 20L);
    				
    				return true;
    			}else {
    				System.out.println("No wait!");
    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.teleport-message")));
    				// Without a wait, the location is generated and the player is moved within
    				// this same call.
    				pl.teleport(coordGenerate(pl, null));
    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));
    				plugin.reloadConfig();
    				return true;
    			}
    		}else if (args.length == 1){
    			List<String> worldNames = new ArrayList<String>();
    			for(World w : plugin.getServer().getWorlds()){
    				worldNames.add(w.getName());
    			}
    			// commWorlds already holds this list from the read at the top, so each name ends
    			// up listed twice; retainAll below only tests membership, so the duplicates do not
    			// change which worlds pass.
    			for(String w : plugin.getConfig().getStringList("community-worlds")){
    				commWorlds.add(w);
    			}
    			// With uses-community off, the argument is ignored and the teleport stays in the
    			// current world, as in the no-argument case.
    			if (plugin.getConfig().getBoolean("uses-community")){
    				final String worldName = args[0];
    			
    				// Keeps only loaded worlds that are also community worlds; the match is exact
    				// and case-sensitive, so typing survival does not find a world named Survival.
    				worldNames.retainAll(commWorlds);
    			
    				if (worldNames.contains(worldName)){
    					
    					if (plugin.getConfig().getBoolean("wait")){

    			    		System.out.println("Wait message true!");
    			    		
    			    		final int waitDelay = plugin.getConfig().getInt("wait-delay");
    			    		
    			    		pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.wait-message-delay").replace("{wait-secs}", Integer.toString(waitDelay))));
    			          
    			    		final int[] taskID = new int[1];
    			          
    			    		taskID[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable()
    		                  {
    		                      int elapsed;
    		                      public void run()
    		                      {
    		                    	  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0, 10);
    		                    	  
    		                          if (elapsed >= waitDelay)
    		                          {
    		                        	  // worldName is final so this task can capture it; the
    		                        	  // destination lies in the named world no matter which
    		                        	  // world the player is in.
    		                        	  Location dest = coordGenerate(pl, worldName);
    		                        	  pl.teleport(dest);
    		                        	  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
    		                    		  pl.getWorld().playEffect(pl.getLocation(), Effect.BOW_FIRE, 0);
    		                        	  pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));                          
    		                        	  Bukkit.getScheduler().cancelTask(taskID[0]);
    		                        	  coords.clear();
    		                        	  plugin.reloadConfig();
    		                          }
    		                          else {
    		                        	  elapsed++;
    		                          }
    		                      }
    		                  }, 0L, 20L);
    			    				
    			    				return true;
    			    			}else {
    			    				System.out.println("No wait!");
    			    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.teleport-message")));
    			    				pl.teleport(coordGenerate(pl, worldName));
    			    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));
    			    				plugin.reloadConfig();
    			    				return true;
    			    			}
    				}else{
    					pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.non-exist").replace("{world}", StringUtils.capitalize(worldName))));
    					// Returning false makes Bukkit also show the command's usage text after
    					// this message.
    					return false;
    				}
    			}else{
    				
    				if (plugin.getConfig().getBoolean("wait")){
	    	    		System.out.println("Wait message true!");
	    	    		
	    	    		final int waitDelay = plugin.getConfig().getInt("wait-delay");
	    	    		System.out.println("Wait delay: " + waitDelay);
	    	    		
	    	    		pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.wait-message-delay").replace("{wait-secs}", Integer.toString(waitDelay))));
	    	          
	    	    		final int[] taskID = new int[1];
	    	          
	    	    		taskID[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable()
	                  {
	                      int elapsed;
	                      public void run()
	                      {
	                    	  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0, 10);
	                    	  
	                          if (elapsed >= waitDelay)
	                          {
	                    		  Location dest = coordGenerate(pl, null);
	                    		  pl.teleport(dest);
	                    		  pl.getWorld().playEffect(pl.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
	                    		  pl.getWorld().playEffect(pl.getLocation(), Effect.BOW_FIRE, 0);
	                    		  pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));                          
	                    		  Bukkit.getScheduler().cancelTask(taskID[0]);
	                    		  coords.clear();
	                    		  plugin.reloadConfig();
	                          }
	                          else {
	                        	  elapsed++;
	                          }
	                      }
	                  }, 0L, 20L);
	    				
	    				return true;
	    			}else {
	    				System.out.println("No wait!");
	    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.teleport-message")));
	    				pl.teleport(coordGenerate(pl, null));
	    				pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("success.teleport-success")));
	    				plugin.reloadConfig();
	    				return true;
	    			}
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Picks x and z each from 0 to 6999, takes the highest block y at that column and builds a
     * location in the named world, or in the player's current world when commWorld is null. If the
     * block there is water or lava, it calls itself again and returns that result, so it repeats
     * until a pick passes. onCommand only passes names found among the loaded worlds, since
     * getWorld's result is used directly.
     */
    public Location coordGenerate(Player pl, String commWorld){
    	
    	int cox = ThreadLocalRandom.current().nextInt(0, 7000);
    	int coz = ThreadLocalRandom.current().nextInt(0, 7000);
    	
    	coords.put("x", cox);
    	coords.put("z", coz);
    	
    	Location dest;
    	
    	if (commWorld != null){
    		// y is the highest block's height in that column, so the check below looks at the
    		// block at that height.
    		coords.put("y", plugin.getServer().getWorld(commWorld).getHighestBlockYAt(coords.get("x"), coords.get("z")));
        	dest = new Location(plugin.getServer().getWorld(commWorld), coords.get("x"), coords.get("y"), coords.get("z"));
        	// The chunk is loaded when it is not yet, and every pick in the named world is checked.
        	if (!dest.getChunk().isLoaded()){
        		dest.getChunk().load();
        	}
        	if (dest.getBlock().getType() == Material.WATER || dest.getBlock().getType() == Material.LAVA){
        		System.out.println("No good! Block did not checkout! Re-running...");
            	// Clearing before recursing lets the inner call refill x, y and z; those values
            	// then stay in the map for the log line and for the caller.
            	coords.clear();
            	dest = coordGenerate(pl, commWorld);
        	}
    	}else{
    		coords.put("y", pl.getWorld().getHighestBlockYAt(coords.get("x"), coords.get("z")));
        	dest = new Location(pl.getWorld(), coords.get("x"), coords.get("y"), coords.get("z"));
        	
        	if (dest.getBlock().getType() == Material.WATER || dest.getBlock().getType() == Material.LAVA){
        		System.out.println("No good! Material did not checkout! Re-running chunk checks...");
        		// Only the current-world branch tells the player that a pick was rejected, and it
        		// does so once per retry.
        		pl.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+plugin.getConfig().getString("info.unsafe-location").replace("{world}", StringUtils.capitalize(pl.getWorld().getName()))));
        		coords.clear();
        		dest = coordGenerate(pl, null);
        	}
        	
    	}
    	
    	// This runs at every level of recursion after the inner levels return, so a pick that
    	// needed two retries logs the final coordinates three times.
    	System.out.println(plugin.getConfig().get("prefix")+" "+pl.getName()+" teleported to X: "+coords.get("x")+" Y: "+coords.get("y")+" Z: "+coords.get("z"));
        	
    	return dest;
    }
}
