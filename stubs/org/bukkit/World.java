// Stand-in for Minecraft's Bukkit API.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	
	private final String name;
	// Live blocks, one per position, air until set
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final Map<String, String> gameRules = new HashMap<String, String>();
	
	public World(String name){
		this.name = name;
		gameRules.put("doTileDrops", "true");
	}
	
	public String getName(){
		return name;
	}
	
	public Block getBlockAt(int x, int y, int z){
		return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
	}
	
	/**
	 * Bukkit returns whether the rule was set; this stub stores any rule and returns nothing.
	 */
	public void setGameRuleValue(String rule, String value){
		gameRules.put(rule, value);
	}
	
	public String getGameRuleValue(String rule){
		return gameRules.get(rule);
	}
}
