// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Beacon extends Container {
	
	Beacon(Block block){
		super(block);
	}
}
