// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public abstract class Container extends BlockState {
	
	Container(Block block){
		super(block);
	}
	
	// The live inventory of the placed block
	public Inventory getInventory(){
		return block.inventory;
	}
}
