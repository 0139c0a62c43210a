// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Hopper extends Container {
	
	Hopper(Block block){
		super(block);
	}
}
