// Stand-in for Minecraft's Bukkit API.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GRAY('7');
	
	private final char code;
	
	ChatColor(char code){
		this.code = code;
	}
	
	public String toString(){
		return "\u00A7" + code;
	}
}
