// Stand-in for Minecraft's Bukkit API.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

public final class Bukkit {
	
	private static Server server;
	
	/**
	 * Bukkit refuses a second server; this stub replaces it on every call.
	 */
	public static void setServer(Server theServer){
		server = theServer;
	}
	
	public static Server getServer(){
		return server;
	}
	
	public static List<World> getWorlds(){
		return server.getWorlds();
	}
	
	public static Logger getLogger(){
		return Logger.getLogger("Minecraft");
	}
}
