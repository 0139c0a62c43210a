// Plays the Minecraft server's part through the stand-in in stubs/.
import static org.bukkit.Material.*;

import java.nio.file.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ExampleServer {
	
	/**
	 * Two worlds; index 0, "world", is where the scene is built and blown up.
	 */
	static Server server = new Server("world", "world_nether");
	/**
	 * plugin.yml comes from the classpath root: its "main" names the plug-in class and its
	 * "commands" map decides which typed labels reach it.
	 */
	static Map<String, Object> pluginYml = new Yaml().load(ExampleServer.class.getResourceAsStream("/plugin.yml"));
	static World world = server.getWorlds().get(0);
	static JavaPlugin plugin;
	
	public static void main(String[] args) throws Exception {
		// JavaPlugin.getServer reads this static server, so it must be set before the plug-in is
		// built and enabled.
		Bukkit.setServer(server);
		// Needs a public no-argument constructor on the class named by "main".
		plugin = (JavaPlugin) Class.forName((String) pluginYml.get("main")).newInstance();
		plugin.onEnable();
		// The console types without a slash; type() strips only a leading slash, so both forms
		// reach the same label.
		type(message -> System.out.println("Console is told: " + message), "brenable");
		type(new Player("Guest", world), "/brenable");
		// Only this sender holds blastrepair.enable, so only this call can switch AutoFix for
		// "world".
		type(new Player("Admin", world, "blastrepair.enable"), "/brenable");
		
		// Indexes matter below: 4 is the torch, 5 the sign, 7 the chest, and 8 the spot under the
		// sand, which is left as air.
		List<Block> scene = Arrays.asList(put(0, 64, STONE, 0), put(1, 64, STONE, 0), put(0, 65, SANDSTONE, 0),
				put(2, 65, SAND, 0), put(0, 66, TORCH, 5), put(1, 65, WALL_SIGN, 2), put(-1, 65, TNT, 0),
				put(-1, 64, CHEST, 0), world.getBlockAt(2, 64, 0));
		((Chest) scene.get(7).getState()).getInventory().setContents(new ItemStack[] {new ItemStack(DIAMOND, 3)});
		// Edits a snapshot; update() writes the line back because the block is still a wall sign.
		Sign sign = (Sign) scene.get(5).getState();
		sign.setLine(0, "Welcome");
		sign.update();
		System.out.println("Stone, stone, sandstone, sand, torch, sign, TNT, chest, under the sand:\n" + show(scene));
		
		// subList(0, 8) blasts everything but index 8, so the sand above it loses its support.
		blast(scene.subList(0, 8));
		System.out.println("After the blast: " + show(scene) + "doTileDrops " + world.getGameRuleValue("doTileDrops"));
		System.out.print(new String(Files.readAllBytes(Paths.get("plugins/BlastRepair/Config.yml")), "UTF-8"));
		String last = show(scene);
		boolean waiting = true;
		// Runs until the scheduler reports no task left, printing the scene only when it changes.
		for (int tick = 1; waiting; tick++){
			waiting = server.getScheduler().tick();
			// With the default 3-second pause, the tests' timings put the first repair at tick 60,
			// so tick 30 falls inside the wait.
			if (tick == 30){
				BlockPhysicsEvent physics = new BlockPhysicsEvent(scene.get(4));
				server.getPluginManager().callEvent(physics);
				System.out.println("Tick 30, physics at the torch's empty spot cancelled: " + physics.isCancelled());
			}
			if (!show(scene).equals(last)){
				last = show(scene);
				System.out.println("Tick " + tick + ": " + last);
			}
		}
		System.out.println("At the end: " + last + "doTileDrops " + world.getGameRuleValue("doTileDrops"));
	}
	
	// Hands a typed command to the plug-in when plugin.yml names it
	static void type(CommandSender sender, String line){
		System.out.println(line);
		String label = line.replaceFirst("^/", "");
		// Labels not under "commands" are echoed but never reach the plug-in.
		if (((Map<?, ?>) pluginYml.get("commands")).containsKey(label)){
			plugin.onCommand(sender, new Command(), label, new String[0]);
		}
	}
	
	static Block put(int x, int y, Material type, int data){
		Block block = world.getBlockAt(x, y, 0);
		// Type before data, because changing the type resets the data to 0.
		block.setType(type);
		block.setData((byte) data);
		return block;
	}
	
	// Fires the explosion at the first block, then breaks the blocks of its list
	static void blast(List<Block> blocks){
		// Copied into an ArrayList so a listener can remove blocks; the fixed-size list from
		// Arrays.asList would refuse that.
		EntityExplodeEvent event = new EntityExplodeEvent(blocks.get(0).getLocation(), new ArrayList<Block>(blocks));
		server.getPluginManager().callEvent(event);
		// Only blocks still in the event's list after the listeners run are broken.
		for (Block block : event.blockList()){
			block.setType(AIR);
		}
	}
	
	static String show(List<Block> blocks){
		String shown = "";
		for (Block block : blocks){
			BlockState state = block.getState();
			// Chests show their first slot and signs their first line; other blocks show nothing
			// extra.
			Object held = (state instanceof Chest) ? ((Chest) state).getInventory().getContents()[0] : (state instanceof Sign) ? ((Sign) state).getLines()[0] : null;
			// A chest holding three diamonds prints as "CHEST:0(3 DIAMOND) ", plain stone as
			// "STONE:0 ".
			shown += block.getType() + ":" + block.getData() + ((held == null) ? " " : "(" + held + ") ");
		}
		return shown;
	}
}
