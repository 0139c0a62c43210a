// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

import org.bukkit.material.MaterialData;

// A snapshot of a block's type, data and sign text
public class BlockState {
	
	final Block block;
	private MaterialData data;
	final String[] lines;
	
	BlockState(Block block){
		this.block = block;
		data = new MaterialData(block.getType(), block.getData());
		lines = block.lines.clone();
	}
	
	public MaterialData getData(){
		return data;
	}
	
	public void setData(MaterialData data){
		this.data = data;
	}
	
	public boolean update(){
		return update(false);
	}
	
	// Writes the snapshot back; unless forced, only onto a block of the same type
	public boolean update(boolean force){
		if (!force && block.getType() != data.getItemType()){
			return false;
		}
		block.setType(data.getItemType());
		block.setData(data.getData());
		block.lines = lines.clone();
		return true;
	}
}
