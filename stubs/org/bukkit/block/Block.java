// Stand-in for Minecraft's Bukkit API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
	
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private byte data;
	String[] lines = {"", "", "", ""};
	Inventory inventory = new Inventory();
	
	public Block(World world, int x, int y, int z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public int getY(){
		return y;
	}
	
	public Location getLocation(){
		return new Location(world, x, y, z);
	}
	
	public Material getType(){
		return type;
	}
	
	// Another type breaks the old block: what it held is dropped
	public void setType(Material newType){
		if (newType != type){
			type = newType;
			data = 0;
			lines = new String[] {"", "", "", ""};
			inventory = new Inventory();
		}
	}
	
	public byte getData(){
		return data;
	}
	
	public void setData(byte data){
		this.data = data;
	}
	
	/**
	 * Types not listed, such as a mob spawner, give a plain BlockState here, unlike Bukkit's
	 * CreatureSpawner.
	 */
	public BlockState getState(){
		switch (type){
		case CHEST: case TRAPPED_CHEST: return new Chest(this);
		case FURNACE: case BURNING_FURNACE: return new Furnace(this);
		case DROPPER: return new Dropper(this);
		case DISPENSER: return new Dispenser(this);
		case HOPPER: return new Hopper(this);
		case BEACON: return new Beacon(this);
		case SIGN_POST: case WALL_SIGN: return new Sign(this);
		default: return new BlockState(this);
		}
	}
}
