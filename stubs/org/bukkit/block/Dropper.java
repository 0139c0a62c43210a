// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Dropper extends Container {
	
	Dropper(Block block){
		super(block);
	}
}
