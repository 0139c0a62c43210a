/*
 * Rebuilds blocks destroyed by explosions in worlds whose config entry enables it, putting them
 * back one at a time after a pause. onEntityExplode splits the blast's block list into solid
 * blocks (rebuilt lowest first) and attached blocks (rebuilt after them), then schedules every
 * restore as a delayed server task. While a repair runs, tile drops are switched off in that
 * world, and onBlockFall cancels physics at the pending locations through the shared
 * tempEffectedBlocks list and currentlyFixing flag. onEnable must run first, because it turns the
 * configured seconds into the tick delays the scheduling relies on.
 */
package me.Zenletia.BlastRepair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Dropper;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.java.JavaPlugin;

public class BlastRepair extends JavaPlugin implements Listener{
	
	/**
	 * Relative to the server's working directory; it is read once, when the plugin object is
	 * built, before onEnable runs.
	 */
	File Config = new File("plugins/BlastRepair/Config.yml");
	
	YamlConfiguration configFile = YamlConfiguration.loadConfiguration(Config);
	
	Logger pluginLogger = Bukkit.getLogger();
	
	//Quick and dirty variables for repairing
	boolean currentlyFixing = false;
	/**
	 * Set by every qualifying blast, so onBlockFall only guards the area around the most recent
	 * explosion.
	 */
	Location lastExplosion = null;
	/**
	 * Holds one entry per block per pending blast; each blast's cleanup task removes only its own
	 * blocks, so a block hit twice stays guarded until both repairs finish.
	 */
	List<Block> tempEffectedBlocks = new ArrayList<Block>();
	//Tile drops rules to put back, and a world entry for each blast holding them off
	Map<World, String> tileDrops = new HashMap<World, String>();
	/**
	 * Used as a counter: each blast adds its world once and each 100-tick task removes one entry,
	 * so overlapping blasts keep drops off until the last one expires.
	 */
	List<World> dropsHeld = new ArrayList<World>();
	Material newBlockMaterial;
	
	//Quick 'n dirty util stuff
	boolean needSave = false;
	/**
	 * Both hold ticks after onEnable, for example PauseTime 3 becomes 60 ticks and BlockWait 0.25
	 * becomes 5 ticks.
	 */
	double pauseTime = 0;
	double blockWait = 0;
	/**
	 * Shared by every sign task and overwritten by each one as it runs.
	 */
	String[] lines;
	
	public void onEnable(){
		
		// Register our events
		getServer().getPluginManager().registerEvents(this, this);
	
		List<World> worldList = Bukkit.getWorlds();
		for (int i=0; i<worldList.size(); i++){
			// Missing keys are filled with defaults and flagged for saving; keys already present
			// are never overwritten.
			if (configFile.get(worldList.get(i).getName()+".AutoFix")==null){
				configFile.set(worldList.get(i).getName()+".AutoFix", false);
				needSave = true;
			}
			if (configFile.get("PauseTime")==null){
				configFile.set("PauseTime", 3);
				pauseTime = 3;
				needSave = true;
			}
			else{
				// The value is reread from the config on every pass, so the multiply below happens
				// once per pass rather than stacking across worlds; with no worlds loaded both
				// delays stay 0.
				pauseTime = configFile.getDouble("PauseTime");
			}
			if (configFile.get("BlockWait")==null){
				configFile.set("BlockWait", .25D);
				blockWait = .25D;
				needSave = true;
			}
			else{
				blockWait = configFile.getDouble("BlockWait");
			}
			if (configFile.get("KeepInventories")==null){
				configFile.set("KeepInventories", true);
				needSave = true;
			}
			// Seconds to ticks
			pauseTime*=20;
			blockWait*=20;
		}
		// The file is written only when a default was added, so an unchanged config is not
		// rewritten at startup.
		if (needSave){
			try {
				configFile.save(Config);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onDisable(){
		
	}
	
	/**
	 * Console senders get true with no message; only the brenable label is handled, and it flips
	 * AutoFix for the player's current world and saves straight away.
	 */
	public boolean onCommand(CommandSender theSender, Command cmd, String commandLabel, String[] args){
		
		if (!(theSender instanceof Player)){
			return true;
		}
		
		Player thePlayer = (Player) theSender;
		
		if (commandLabel.equalsIgnoreCase("brenable")){
			
			if (thePlayer.hasPermission("blastrepair.enable")){
				
				World world = thePlayer.getWorld();
				boolean isEnabled = configFile.getBoolean(world.getName()+".AutoFix");
				
				if (isEnabled){
					configFile.set(world.getName()+".AutoFix", false);
					thePlayer.sendMessage(ChatColor.GRAY+"Set BlastRepair to "+ChatColor.GOLD+"disabled"+ChatColor.GRAY+" in this World.");
				}
				
				else{
					configFile.set(world.getName()+".AutoFix", true);
					thePlayer.sendMessage(ChatColor.GRAY+"Set BlastRepair to "+ChatColor.GOLD+"enabled"+ChatColor.GRAY+" in this World.");
				}
				
				try {
					configFile.save(Config);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			else{
				thePlayer.sendMessage(ChatColor.GRAY+"You do not have permission to enable or disable BlastRepair");
			}
			
		}
		
		return true;
	}
	
	@EventHandler
	public void onEntityExplode(EntityExplodeEvent  event){
		
		// Only repair in worlds with AutoFix enabled
		if (configFile.getBoolean(event.getLocation().getWorld().getName()+".AutoFix")){
			
			currentlyFixing = true;
			lastExplosion = event.getLocation();
			// The block list is read while the blocks still exist, so the types and states
			// captured below are the ones from before the blast.
			final List<Block> effectedBlocks = event.blockList();
			
			tempEffectedBlocks.addAll(effectedBlocks);
			
			// Runs after the last possible restore, at size*blockWait+pauseTime+30 ticks; with 10
			// blocks, blockWait 5 and pauseTime 60 that is 140 ticks. It then stops guarding this
			// blast's blocks and clears the repair flag once no blast is pending.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				public void run(){
					for (int i=0;i<effectedBlocks.size();i++){
						tempEffectedBlocks.remove(effectedBlocks.get(i));
					}
					if (tempEffectedBlocks.isEmpty()){
						currentlyFixing = false;
						lastExplosion = null;
					}
				}
			}, (long) ((effectedBlocks.size()*blockWait)+(pauseTime+30)));
			
			List<Block> materialBlocks = new ArrayList<Block>();
			List<Block> itemBlocks = new ArrayList<Block>();
			
			for(int i=0;i<effectedBlocks.size();i++){
				// Attached blocks are restored after the solid ones
				if ((effectedBlocks.get(i).getType() == Material.WOODEN_DOOR)
						|| (effectedBlocks.get(i).getType() == Material.IRON_DOOR)
							|| (effectedBlocks.get(i).getType() == Material.IRON_DOOR_BLOCK)
								|| (effectedBlocks.get(i).getType() == Material.TRAP_DOOR)
									|| (effectedBlocks.get(i).getType() == Material.LADDER)
										|| (effectedBlocks.get(i).getType() == Material.VINE)
											|| (effectedBlocks.get(i).getType() == Material.LEVER)
											|| (effectedBlocks.get(i).getType() == Material.WOOD_BUTTON)
											|| (effectedBlocks.get(i).getType() == Material.STONE_BUTTON)
												|| (effectedBlocks.get(i).getType() == Material.WOOD_PLATE)
												|| (effectedBlocks.get(i).getType() == Material.STONE_PLATE)
													|| (effectedBlocks.get(i).getType() == Material.TORCH)
													|| (effectedBlocks.get(i).getType() == Material.REDSTONE_TORCH_ON)
													|| (effectedBlocks.get(i).getType() == Material.REDSTONE_TORCH_OFF)
													|| (effectedBlocks.get(i).getType() == Material.WALL_SIGN)
													|| (effectedBlocks.get(i).getType() == Material.SIGN_POST)
													|| (effectedBlocks.get(i).getType() == Material.SIGN)){
					itemBlocks.add(effectedBlocks.get(i));
				}
				else{
					materialBlocks.add(effectedBlocks.get(i));
				}
			}
			
			// The bubble sort below only swaps when one block is strictly higher than the next, so
			// blocks keep their relative order at equal height; the shuffle makes each layer
			// rebuild in random order.
			Collections.shuffle(materialBlocks);
			
			boolean doMore = true;
			
			// Sort by height so lower blocks are rebuilt first
			while(doMore){
				doMore = false;
				for (int i=0;i<materialBlocks.size()-1;i++){
					Block firstBlock = materialBlocks.get(i);
					Block secondBlock = materialBlocks.get(i+1);
					if (firstBlock.getY()>secondBlock.getY()){
						materialBlocks.set(i+1, firstBlock);
						materialBlocks.set(i, secondBlock);
						doMore = true;
					}
				}
			}
			
			// putIfAbsent keeps the rule value from before the first of several overlapping
			// blasts, so a later blast cannot record the already-forced false as the value to
			// restore.
			tileDrops.putIfAbsent(event.getLocation().getWorld(), event.getLocation().getWorld().getGameRuleValue("doTileDrops"));
			dropsHeld.add(event.getLocation().getWorld());
			event.getLocation().getWorld().setGameRuleValue("doTileDrops", "false");
			
			//100 ticks after the world's last blast, turn tile drops back to what they were.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				public void run(){
					dropsHeld.remove(event.getLocation().getWorld());
					if (!dropsHeld.contains(event.getLocation().getWorld())){
						event.getLocation().getWorld().setGameRuleValue("doTileDrops", tileDrops.remove(event.getLocation().getWorld()));
					}
				}
			}, 100L);
			
			//Delay offset for the next block
			double time = 0;
			
			//Now repairing.
			for(int i=0;i<materialBlocks.size();i++){
				final Block thisBlock = materialBlocks.get(i);
				//First we check the type of the block and find out if its metadata will be an issue
				final Material blockMaterial = thisBlock.getType();
				
				final Location explosionLoc = event.getLocation();
				
				//Captured now for use in the scheduled runnables
				final BlockState blockState = thisBlock.getState();
				final MaterialData blockData = blockState.getData();
				
				//Sand and gravel fall, so prop them up with a temporary block below
				if ((blockMaterial==Material.SAND)||(blockMaterial==Material.GRAVEL)){
					final Location belowLocation = thisBlock.getLocation();
					belowLocation.setY(belowLocation.getY()-1);
					final Block belowBlock = belowLocation.getBlock();
					final Material belowMaterial = belowBlock.getType();
					if (belowLocation.distance(explosionLoc)<15){
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								if ((belowBlock.getType()==Material.AIR)||(belowBlock.getType()==Material.WATER)||(belowBlock.getType()==Material.LAVA)){
									if (belowMaterial==Material.SAND){
										belowLocation.getBlock().setType(Material.SANDSTONE);
									}
									else{
										belowLocation.getBlock().setType(Material.STONE);
									}
								}
							}
						}, (long) (time+(pauseTime-5)));
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								belowLocation.getBlock().setType(belowMaterial);
							}
						}, (long) ((effectedBlocks.size()*blockWait)+(pauseTime+30)));
						//The prop block is removed once the whole repair is done.
					}
				}
				
				//Skip TNT, we don't want duping
				if (blockMaterial!=Material.TNT){
					// Restore the block on a scheduler
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						// update(true) forces the pre-blast snapshot back onto the block even
						// though its type was set on the line above.
						public void run(){
							thisBlock.setType(blockMaterial);
							thisBlock.getState().setData(blockData);
							blockState.update(true);
						}
					}, (long) (time+pauseTime));
				}
				// If the block is a container or a dispenser or something...
				// Grab those inventories and stick them back later
				if (configFile.getBoolean("KeepInventories")){
					if ((blockMaterial==Material.CHEST)||(blockMaterial==Material.TRAPPED_CHEST)){
						final Chest thisChest = (Chest) thisBlock.getState();
						final ItemStack[] chestInv = thisChest.getInventory().getContents();
						thisChest.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Chest) thisBlock.getState()).getInventory().setContents(chestInv);
							}
						}, (long) (time+(pauseTime+1)));
					}
					else if ((blockMaterial==Material.FURNACE)||(blockMaterial==Material.BURNING_FURNACE)){
						Furnace furnaceBlock = (Furnace) thisBlock.getState();
						final ItemStack[] furnaceInv = furnaceBlock.getInventory().getContents();
						furnaceBlock.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Furnace) thisBlock.getState()).getInventory().setContents(furnaceInv);
								((Furnace) thisBlock.getState()).update();
							}
						}, (long) (time+(pauseTime+1)));
					}
					else if (blockMaterial==Material.DROPPER){
						Dropper dropperBlock = (Dropper) thisBlock.getState();
						final ItemStack[] dropperInv = dropperBlock.getInventory().getContents();
						dropperBlock.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Dropper) thisBlock.getState()).getInventory().setContents(dropperInv);
								((Dropper) thisBlock.getState()).update();
							}
						}, (long) (time+(pauseTime+1)));
					}
					else if (blockMaterial==Material.DISPENSER){
						Dispenser dispenserBlock = (Dispenser) thisBlock.getState();
						final ItemStack[] dispenserInv = dispenserBlock.getInventory().getContents();
						dispenserBlock.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Dispenser) thisBlock.getState()).getInventory().setContents(dispenserInv);
								((Dispenser) thisBlock.getState()).update();
							}
						}, (long) (time+(pauseTime+1)));
					}
					else if (blockMaterial==Material.HOPPER){
						Hopper hopperBlock = (Hopper) thisBlock.getState();
						final ItemStack[] hopperInv = hopperBlock.getInventory().getContents();
						hopperBlock.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Hopper) thisBlock.getState()).getInventory().setContents(hopperInv);
								((Hopper) thisBlock.getState()).update();
							}
						}, (long) (time+(pauseTime+1)));
					}
					else if (blockMaterial==Material.BEACON){
						Beacon thisBeacon = (Beacon) thisBlock.getState();
						final ItemStack[] beaconInv = thisBeacon.getInventory().getContents();
						thisBeacon.getInventory().clear();
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
							public void run(){
								((Beacon) thisBlock.getState()).getInventory().setContents(beaconInv);
								((Beacon) thisBlock.getState()).update();
							}
						}, (long) (time+(pauseTime+1)));
					}
				}
				
				// Stepped even for TNT, so every block keeps its place in the schedule.
				time+=blockWait;
				//Also we need to wait blockWait between post-repairs
			}
			
			//Now were doing items.
			for(int i=0;i<itemBlocks.size();i++){
				final Block thisBlock = itemBlocks.get(i);
				final Material blockMaterial = thisBlock.getType();
				//Captured now for use in the scheduled runnable
				final BlockState blockState = thisBlock.getState();
				getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
					public void run(){
						thisBlock.setType(blockMaterial);
						blockState.update(true);
					}
				}, (long) (time+(pauseTime+30)));
				//Sign time
				if ((blockMaterial==Material.SIGN)||(blockMaterial==Material.SIGN_POST)||(blockMaterial==Material.WALL_SIGN)){
					//stick the sign later
					getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						// Filled in the instance initializer, so the sign snapshot is taken when
						// the task is scheduled, before the explosion clears the block.
						private Sign sign;
						{
							this.sign = (Sign) thisBlock.getState();
						}
						public void run(){
							// Logs the four captured lines, joined with dots, to the server log.
							lines = sign.getLines();
							pluginLogger.info(lines[0]+"."+
									lines[1]+"."+
									lines[2]+"."+lines[3]
									);
							sign.setLine(0, lines[0]);
							sign.setLine(1, lines[1]);
							sign.setLine(2, lines[2]);
							sign.setLine(3, lines[3]);
						}
					}, (long) (time+(pauseTime+30)));
				}
				time+=blockWait;
			}
			
		}
		
	}
	
	@EventHandler
	public void onBlockFall(final BlockPhysicsEvent event){
		
		// Only sand and gravel within 20 blocks of the most recent explosion are held in place,
		// and only while a repair is running; lastExplosion is non-null whenever currentlyFixing
		// is true.
		if (currentlyFixing){
			if ((event.getBlock().getLocation().getWorld()==lastExplosion.getWorld())&&(event.getBlock().getLocation().distance(lastExplosion)<20)){
				final Material eventMaterial = event.getBlock().getType();
				if ((eventMaterial==Material.SAND)||(eventMaterial==Material.GRAVEL)){
					event.setCancelled(true);
				}
			}
		}
		//Also cancel physics at any location still awaiting repair
		List<Location> effectedLocations = new ArrayList<Location>();
		// Rebuilds the location list on every physics event, so the cost grows with the number of
		// blocks still waiting to be repaired.
		for(int i=0;i<tempEffectedBlocks.size();i++){
			effectedLocations.add(tempEffectedBlocks.get(i).getLocation());
		}
		if (effectedLocations.contains(event.getBlock().getLocation())){
			event.setCancelled(true);
		}
		
	}
	
}
