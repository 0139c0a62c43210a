/*
 * Each test builds a fresh server with two worlds, "world" and "other", through start(), which
 * also writes or deletes the plugin's Config.yml and then enables BlastRepair on that server. The
 * helpers place blocks in the column at x 0, z 0, and blast() fires an EntityExplodeEvent before
 * turning its blocks to air. tick() then advances the shared scheduler so the plugin's delayed
 * repairs run. start() must come first in every test, because world, server and plugin are only
 * set there.
 */
package me.Zenletia.BlastRepair;

import static org.bukkit.Material.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

// BlastRepair as a server joins it; blasts are at 0,0,0, their blocks above it
public class BlastRepairTest {
	
	/**
	 * Relative to the working directory, so the tests and the plugin must run from the same folder
	 * to share the file.
	 */
	static final File CONFIG = new File("plugins/BlastRepair/Config.yml");
	/**
	 * Turns AutoFix on for "world" only; "other" keeps the plugin's default of false.
	 */
	static final String ON = "world:\n  AutoFix: true\n";
	Server server;
	World world;
	BlastRepair plugin;
	/**
	 * Collects messages sent to player() senders and to the console lambda in the permission test.
	 */
	List<String> told = new ArrayList<String>();
	
	void start(String config) throws Exception {
		// Deleting first keeps one test's config from reaching the next; with a null config the
		// plugin writes its own defaults.
		Files.deleteIfExists(CONFIG.toPath());
		if (config != null){
			CONFIG.getParentFile().mkdirs();
			Files.write(CONFIG.toPath(), config.getBytes());
		}
		// A new server each time drops the listeners and pending tasks of earlier starts.
		server = new Server("world", "other");
		world = server.getWorlds().get(0);
		Bukkit.setServer(server);
		plugin = new BlastRepair();
		plugin.onEnable();
	}
	
	Block put(int y, Material type, int data){
		Block block = world.getBlockAt(0, y, 0);
		block.setType(type);
		block.setData((byte) data);
		return block;
	}
	
	/**
	 * The event fires while the blocks are still intact, so the plugin's handler sees their type,
	 * data, text and contents before they become air.
	 */
	void blast(Block... blocks){
		server.getPluginManager().callEvent(new EntityExplodeEvent(new Location(world, 0, 0, 0), new ArrayList<Block>(Arrays.asList(blocks))));
		for (Block block : blocks){
			block.setType(AIR);
		}
	}
	
	/**
	 * One call is one server tick; the timings below treat 20 ticks as one second.
	 */
	void tick(int ticks){
		for (int i=0; i<ticks; i++){
			server.getScheduler().tick();
		}
	}
	
	void type(CommandSender sender){
		plugin.onCommand(sender, new Command(), "brenable", new String[0]);
	}
	
	Player player(String... permissions){
		// Anonymous subclass so messages land in told instead of on the console.
		return new Player("p", world, permissions){
			public void sendMessage(String message){
				told.add(message);
			}
		};
	}
	
	boolean physicsCancelled(Block block){
		BlockPhysicsEvent event = new BlockPhysicsEvent(block);
		server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}
	
	@Test
	public void enableWritesDefaultsForEveryWorld() throws Exception {
		start(null);
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(CONFIG);
		assertEquals(Arrays.asList(false, false, 3, 0.25, true), Arrays.asList(saved.get("world.AutoFix"), saved.get("other.AutoFix"),
				saved.get("PauseTime"), saved.get("BlockWait"), saved.get("KeepInventories")));
	}
	
	/**
	 * PauseTime 1 gives a 20-tick pause and BlockWait 0.5 gives 10 ticks per block: low is back at
	 * tick 20 and high at tick 30.
	 */
	@Test
	public void existingTimesAreUsedLowestBlockFirst() throws Exception {
		start(ON + "PauseTime: 1\nBlockWait: 0.5\n");
		Block high = put(2, STONE, 0), low = put(1, STONE, 0);
		// Blasted high first, yet low returns first, so the plugin orders repairs by height.
		blast(high, low);
		tick(19);
		assertEquals(AIR, low.getType());
		tick(1);
		assertEquals(STONE, low.getType());
		assertEquals(AIR, high.getType());
		tick(10);
		assertEquals(STONE, high.getType());
	}
	
	@Test
	public void brenableTogglesThePlayersWorldForAPlayerWithThePermissionAndSaves() throws Exception {
		start(null);
		type(player());
		type(message -> told.add(message));
		// Exactly one message in all: the permissionless player is refused, and the console sender
		// gets nothing.
		assertTrue(told.remove(0).contains("You do not have permission") && told.isEmpty());
		// Starting from the default false, two toggles give enabled and then disabled, each saved
		// to the file.
		for (String state : new String[] {"enabled", "disabled"}){
			type(player("blastrepair.enable"));
			assertTrue(told.remove(0).contains(ChatColor.GOLD + state));
			assertEquals(state.equals("enabled"), YamlConfiguration.loadConfiguration(CONFIG).get("world.AutoFix"));
		}
	}
	
	@Test
	public void blastIsRebuiltAttachedBlocksLastWithoutTntAndSandPropped() throws Exception {
		start(ON);
		// TNT sits between stone and torch, the sign is above the torch, and y 5 under the sand is
		// left as air.
		Block stone = put(1, STONE, 3), tnt = put(2, TNT, 0), torch = put(3, TORCH, 5), sign = put(4, WALL_SIGN, 2), sand = put(6, SAND, 0);
		Sign text = (Sign) sign.getState();
		text.setLine(1, "Hello");
		text.update();
		blast(sign, torch, tnt, stone, sand);
		// By tick 99 the stone is back with its data and a stone props the sand at y 5, while the
		// attached torch still waits.
		tick(99);
		assertEquals(3, stone.getData());
		assertEquals(STONE, world.getBlockAt(0, 5, 0).getType());
		assertEquals(AIR, torch.getType());
		// At tick 200 the TNT stays air, the prop at y 5 is gone again, and the torch and sign
		// keep their data and text.
		tick(101);
		assertEquals(Arrays.asList(STONE, AIR, TORCH, WALL_SIGN, SAND, AIR), Arrays.asList(stone.getType(), tnt.getType(), torch.getType(),
				sign.getType(), sand.getType(), world.getBlockAt(0, 5, 0).getType()));
		assertEquals(5, torch.getData());
		assertEquals(2, sign.getData());
		assertEquals("Hello", ((Sign) sign.getState()).getLines()[1]);
	}
	
	@Test
	public void tileDropsAreOffUntil100TicksAfterTheWorldsLastBlastThenAsTheyWere() throws Exception {
		start(ON);
		// Two starting values show the rule returns to what it was before the blast, not to a
		// fixed "true".
		for (String rule : new String[] {"true", "false"}){
			world.setGameRuleValue("doTileDrops", rule);
			blast(put(1, STONE, 0));
			tick(50);
			blast(put(2, STONE, 0));
			// The second blast at tick 50 moves the end to 100 ticks after it: still "false" at
			// tick 149, restored at tick 150.
			tick(99);
			assertEquals("false", world.getGameRuleValue("doTileDrops"));
			tick(1);
			assertEquals(rule, world.getGameRuleValue("doTileDrops"));
		}
	}
	
	@Test
	public void worldWithAutoFixOffIsLeftAlone() throws Exception {
		start(ON);
		world = server.getWorlds().get(1);
		Block stone = put(1, STONE, 0);
		blast(stone);
		// tick() returning false means the blast scheduled nothing in this world.
		assertFalse(server.getScheduler().tick());
		assertEquals(AIR, stone.getType());
		assertEquals("true", world.getGameRuleValue("doTileDrops"));
	}
	
	// Blasts a container of each kind holding a stack; the stack is back in each, or none is
	void blastContainers(String config, boolean kept) throws Exception {
		start(config);
		ItemStack stack = new ItemStack(DIAMOND, 3);
		// All eight types that getState maps to a Container subclass.
		Block[] blocks = {put(1, CHEST, 0), put(2, TRAPPED_CHEST, 0), put(3, FURNACE, 0), put(4, BURNING_FURNACE, 0),
				put(5, DROPPER, 0), put(6, DISPENSER, 0), put(7, HOPPER, 0), put(8, BEACON, 0)};
		for (Block block : blocks){
			((Container) block.getState()).getInventory().setContents(new ItemStack[] {stack});
		}
		blast(blocks);
		tick(200);
		for (Block block : blocks){
			// assertSame checks the very stack object comes back, not an equal one.
			assertSame(kept ? stack : null, ((Container) block.getState()).getInventory().getContents()[0]);
		}
	}
	
	@Test
	public void containersGetTheirItemsBackOnlyWithKeepInventories() throws Exception {
		// Each call starts a new server and config, so the two runs don't share state.
		blastContainers(ON, true);
		blastContainers(ON + "KeepInventories: false\n", false);
	}
	
	@Test
	public void physicsIsHeldAtWaitingSpotsAndForSandNearbyUntilTheLastRepairIsOver() throws Exception {
		start(ON);
		// From the blast at 0,0,0: sand at y 10 is near enough to hold, sand at y 25 is too far,
		// and stone at y 11 is near but not sand.
		Block stone = put(1, STONE, 0), sand = put(10, SAND, 0), farSand = put(25, SAND, 0), nearStone = put(11, STONE, 0);
		blast(stone);
		assertTrue(physicsCancelled(stone) && physicsCancelled(sand));
		assertFalse(physicsCancelled(farSand) || physicsCancelled(nearStone));
		tick(60);
		// Rebuilt and blown again: repairs end at ticks 95 and 155
		blast(stone);
		// At tick 100 the first repair is over but the second still holds both spots.
		tick(40);
		assertTrue(physicsCancelled(stone) && physicsCancelled(sand));
		tick(60);
		assertFalse(physicsCancelled(stone) || physicsCancelled(sand));
	}
}
