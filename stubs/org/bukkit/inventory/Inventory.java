// Stand-in for Minecraft's Bukkit API.
package org.bukkit.inventory;

public class Inventory {
	
	private ItemStack[] contents = new ItemStack[27];
	
	public ItemStack[] getContents(){
		return contents.clone();
	}
	
	/**
	 * Any length replaces the slots here; Bukkit keeps its size and rejects longer arrays.
	 */
	public void setContents(ItemStack[] items){
		contents = items.clone();
	}
	
	public void clear(){
		contents = new ItemStack[contents.length];
	}
}
