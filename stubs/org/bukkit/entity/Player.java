// Stand-in for Minecraft's Bukkit API.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	
	private final String name;
	private final World world;
	private final List<String> permissions;
	
	public Player(String name, World world, String... permissions){
		this.name = name;
		this.world = world;
		this.permissions = Arrays.asList(permissions);
	}
	
	public World getWorld(){
		return world;
	}
	
	/**
	 * Only the listed names count here; in Bukkit, operators and permission defaults also grant
	 * permissions.
	 */
	public boolean hasPermission(String permission){
		return permissions.contains(permission);
	}
	
	public void sendMessage(String message){
		System.out.println(name + " is told: " + message);
	}
}
