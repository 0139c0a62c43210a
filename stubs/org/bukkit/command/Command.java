// Stand-in for Minecraft's Bukkit API.
package org.bukkit.command;

public class Command {
	
	private final String name;
	
	public Command(String name){
		this.name = name;
	}
}
