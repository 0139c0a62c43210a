// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

public class Sign extends BlockState {
	
	Sign(Block block){
		super(block);
	}
	
	public String[] getLines(){
		return lines.clone();
	}
	
	public void setLine(int index, String line){
		lines[index] = line;
	}
}
