// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Furnace extends Container {
	
	Furnace(Block block){
		super(block);
	}
}
