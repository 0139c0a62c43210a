// Stand-in for Minecraft's Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	
	private final World world;
	private final double x, z;
	private double y;
	
	public Location(World world, double x, double y, double z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public World getWorld(){
		return world;
	}
	
	public double getY(){
		return y;
	}
	
	public void setY(double y){
		this.y = y;
	}
	
	public Block getBlock(){
		return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}
	
	/**
	 * Bukkit throws for locations in different worlds; this stub ignores the world.
	 */
	public double distance(Location other){
		return Math.sqrt((x-other.x)*(x-other.x) + (y-other.y)*(y-other.y) + (z-other.z)*(z-other.z));
	}
	
	public boolean equals(Object other){
		return (other instanceof Location) && world == ((Location) other).world && distance((Location) other) == 0;
	}
}
