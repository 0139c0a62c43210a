// Stand-in for Minecraft's Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	
	// Tasks by due tick, each tick's in the order they were scheduled
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private long currentTick;
	
	/**
	 * Returns no task id here, unlike Bukkit's int.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay){
		tasks.computeIfAbsent(currentTick + delay, due -> new ArrayList<Runnable>()).add(task);
	}
	
	// Moves the server on one tick and runs the tasks due; tells whether any still wait
	public boolean tick(){
		currentTick++;
		while (!tasks.isEmpty() && tasks.firstKey() <= currentTick){
			for (Runnable task : tasks.pollFirstEntry().getValue()){
				task.run();
			}
		}
		return !tasks.isEmpty();
	}
}
