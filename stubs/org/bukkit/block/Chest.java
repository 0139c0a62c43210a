// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Chest extends Container {
	
	Chest(Block block){
		super(block);
	}
}
