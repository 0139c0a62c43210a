// Stand-in for Minecraft's Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	
	private final List<World> worlds = new ArrayList<World>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	
	/**
	 * Bukkit's Server is an interface; here each name makes one world, in order.
	 */
	public Server(String... worldNames){
		for (String name : worldNames){
			worlds.add(new World(name));
		}
	}
	
	public List<World> getWorlds(){
		return worlds;
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	
	public BukkitScheduler getScheduler(){
		return scheduler;
	}
}
