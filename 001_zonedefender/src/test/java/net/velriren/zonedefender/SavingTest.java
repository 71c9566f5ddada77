/*
 * Checks the saved state: one test stops a host process mid-game and restarts it on the same
 * folder to compare zone, core, tower and wave; the rest share one in-process host from start and
 * read managers or a closed chunk back from the NBT they write.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1472;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.velriren.zonedefender.Objects.CloseChunk;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import zonedefender.host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** After stop and a new start on the same world folder, the zone, the waves, the core and the defenders are back. */
class SavingTest {
	@TempDir static Path folder;
	static Host host;

	@Test
	void aRestartGivesBackTheZoneTheWaveTheCoreAndTheTowers(@TempDir Path world) throws Exception {
		String render, bossBar, core;
		try (HostProcess host = new HostProcess(world)) {
			host.run("tick 20");
			List<RequestWall> walls = RequestWall.in(host.run("render"));
			for (RequestWall wall : walls) {
				// Every item of the request on (0,-1) is dropped in full at x 8 z -8, which opens
				// that chunk.
				if (!wall.side().equals("(0,-1) S")) continue;
				for (String line : wall.lines()) {
					Matcher m = RequestWall.REQUEST.matcher(line);
					assertTrue(m.matches(), line);
					host.run("drop minecraft:" + m.group(1) + " " + m.group(3) + " 8 -8");
				}
			}
			Matcher south = RequestWall.REQUEST.matcher(walls.stream().filter(w -> w.side().equals("(0,1) N")).findFirst().orElseThrow().lines().get(0));
			assertTrue(south.matches());
			// One item paid to the (0,1) request, at z 24 in that chunk, makes the render before
			// the stop show a count of 1, which the restart must keep.
			host.run("drop minecraft:" + south.group(1) + " 1 8 24");
			host.run("give zone-defender:copper_pig_tower");
			// The tower used at block 12 64 12 puts its pig at (12.50, 65.20, 12.50), as checked
			// after the restart.
			host.run("use zone-defender:copper_pig_tower 12 64 12");
			int pig = HostProcess.entities(host.run("list"), "minecraft:pig").get(0);
			host.run("give zone-defender:upgrade_range");
			host.run("use zone-defender:upgrade_range " + pig);
			// Night starts a wave whose zombies are killed; after day and night again the boss bar
			// reads wave 2, and the stop comes 6 ticks into it.
			host.run("time set 13000");
			host.run("tick 5");
			for (int mob : HostProcess.entities(host.run("list"), "minecraft:zombie")) host.run("kill " + mob);
			host.run("tick 30");
			host.run("time set 0");
			host.run("tick 5");
			host.run("time set 13000");
			host.run("tick 6");
			render = host.run("render");
			String list = host.run("list");
			bossBar = list.lines().filter(l -> l.startsWith("bossbar \"Wave 2: ")).findFirst().orElseThrow(() -> new AssertionError(list));
			core = HostProcess.line(list, HostProcess.entities(list, "minecraft:sheep").get(0));
			assertTrue(render.contains(": 1/"), render);
			assertTrue(host.run("stop").endsWith("stopped\n"));
		}
		try (HostProcess host = new HostProcess(world)) {
			String list = host.run("list");
			// The line is compared from the type on, leaving out the entity number at its start.
			assertTrue(list.contains(core.substring(core.indexOf(" minecraft:sheep"))), list);
			assertTrue(list.contains(" minecraft:pig \"Upgrade: Range\" health 25.0/25.0 at (12.50, 65.20, 12.50)"), list);
			// Two ticks let the zone data go out to the client again before the walls and their
			// counts are compared.
			host.run("tick 2");
			assertEquals(walls(render), walls(host.run("render")));
			host.run("tick 23");
			// The wave began 6 ticks before the stop: the core hurts its mobs only at wave tick 200, so until then only the tower can.
			assertTrue(host.run("list").contains(bossBar.substring(0, bossBar.indexOf(':') + 1)), bossBar);
			int mobs = HostProcess.waveMobs(host.run("list")).size();
			boolean hit = false;
			for (int i = 0; i < 30 && !hit; i++) {
				host.run("tick 5");
				String now = host.run("list");
				Map<Integer, String> health = HostProcess.waveMobs(now);
				// A hit is a wave mob gone or at any health other than 20.0 or 16.0, so a zombie
				// at 14.0 counts; up to 30 rounds of 5 ticks are tried.
				hit = health.size() < mobs || health.values().stream().anyMatch(h -> !h.equals("20.0") && !h.equals("16.0"));
			}
			assertTrue(hit, "the pig tower shot no wave mob");
		}
	}

	/** Each wall's side with its lines: the order of a request's lines is the order of a hash map. */
	private static List<String> walls(String render) {
		// Lines are sorted inside each wall and then the walls by side, so the comparison holds
		// for any map order.
		return RequestWall.in(render).stream().map(w -> w.side() + " " + w.lines().stream().sorted().toList()).sorted().toList();
	}

	@BeforeAll
	static void start() throws Exception {
		host = new Host(folder);
		// The 20 ticks make the zone, core and managers that the in-process tests read.
		host.run("tick 20");
	}

	@Test
	void closedChunkRequestAndCollectedItemsReadBack() {
		class_3218 world = host.world("overworld");
		CloseChunkManager manager = ((PersistentStateGetter) world).getCloseChunkData(world);
		CloseChunk chunk = manager.getCloseChunks().get(new class_1923(0, -1)).get(0);
		// Values are set by hand, and the whole manager is written to a new compound and read with
		// fromNbt; the read chunk must carry equal maps and the very same dimension key.
		chunk.chunkRequest.put(class_1802.field_8831, 40);
		chunk.itemIn.put(class_1802.field_8831, 7);
		CloseChunk read = CloseChunkManager.fromNbt(world, manager.method_75(new class_2487())).getCloseChunks().get(new class_1923(0, -1)).get(0);
		assertEquals(chunk.chunkRequest, read.chunkRequest);
		assertEquals(chunk.itemIn, read.itemIn);
		assertSame(class_1937.field_25179, read.dimension);
	}

	@Test
	void aClosedChunkWrittenOnItsOwnReadsBackWithItsDimensionRequestAndItems() {
		// Made with the key the nether test finds on nether chunks, and written by toNbt alone,
		// with no manager around it.
		CloseChunk chunk = new CloseChunk(new class_1923(2, -3), true, class_1937.field_25180);
		chunk.chunkRequest.put(class_1802.field_8831, 40);
		chunk.itemIn.put(class_1802.field_8831, 7);
		CloseChunk read = new CloseChunk(chunk.toNbt(new class_2487()));
		assertSame(class_1937.field_25180, read.dimension);
		assertEquals(chunk.chunkRequest, read.chunkRequest);
		assertEquals(chunk.itemIn, read.itemIn);
	}

	@Test
	void aSavedCoreAndWaveThatLoadLaterAreWaitedForAndTakenOnce() {
		class_3218 world = host.world("overworld");
		class_1472 core = class_1299.field_6115.method_5883(world);
		class_1308 first = class_1299.ZOMBIE.method_5883(world), second = class_1299.ZOMBIE.method_5883(world);
		first.method_5814(300.5, 65, 300.5);
		world.method_8649(first);
		class_2487 nbt = ((PersistentStateGetter) world).getMobWaveData(world).method_75(new class_2487());
		// Defenders is removed from the live manager's data, and the core and a two-mob wave are
		// pointed at entities of which only first is in the world.
		nbt.method_10551("Defenders");
		nbt.method_25927("SheepUUID", core.method_5667());
		nbt.method_10556("IsWave", true);
		class_2487 wave = new class_2487();
		wave.method_25927("MobUUID0", first.method_5667());
		wave.method_25927("MobUUID1", second.method_5667());
		nbt.method_10566("Wave", wave);
		MobsWaveManager read = MobsWaveManager.fromNbt(world, nbt);
		// Forty ticks while the core and second are missing leave the sheep unset and the wave
		// with first only, with second's UUID still waited for.
		for (int i = 0; i < 40; i++) read.tick();
		assertNull(read.sheep);
		assertEquals(List.of(first), read.getWave());
		core.method_5814(300.5, 65, 302.5);
		second.method_5814(302.5, 65, 300.5);
		world.method_8649(core);
		world.method_8649(second);
		// Once both are in the world, 20 ticks pick them up, and the wave keeps the saved order.
		for (int i = 0; i < 20; i++) read.tick();
		assertSame(core, read.sheep);
		assertEquals(List.of(first, second), read.getWave());
		for (class_1297 e : List.of(core, first, second)) e.method_31472();
	}

	@Test
	void netherChunksStayNetherChunks() {
		// The shared player goes to the nether for this test and is sent back at its end.
		host.run("tp 8 65 8 the_nether");
		host.run("tick 20");
		class_3218 nether = host.world("the_nether");
		OpenChunkManager read = OpenChunkManager.fromNbt(nether, ((PersistentStateGetter) nether).getOpenChunkData(nether).method_75(new class_2487()));
		assertTrue(read.containsChunk(new class_1923(0, 0), class_1937.field_25180));
		assertFalse(read.containsChunk(new class_1923(0, 0), class_1937.field_25179));
		assertSame(class_1937.field_25180, read.mainChunks.get(0).dimension);
		CloseChunkManager close = CloseChunkManager.fromNbt(nether, ((PersistentStateGetter) nether).getCloseChunkData(nether).method_75(new class_2487()));
		assertTrue(close.containsChunk(new class_1923(1, 0), class_1937.field_25180));
		host.run("tp 8 65 8 overworld");
	}

	@Test
	void defenderTierAndUpgradeComeBack() {
		class_3218 world = host.world("overworld");
		host.run("give zone-defender:reinforced_cow_tower");
		// A reinforced cow tower, read back as tier 2, gets a Range upgrade written straight into
		// its defender data.
		host.run("use zone-defender:reinforced_cow_tower 3 64 3");
		MobsWaveManager manager = ((PersistentStateGetter) world).getMobWaveData(world);
		class_1309 cow = List.copyOf(manager.defenders.keySet()).get(0);
		manager.defenders.get(cow).method_10582("upgrade", "Range");
		MobsWaveManager read = MobsWaveManager.fromNbt(world, manager.method_75(new class_2487()));
		for (int i = 0; i < 21; i++) read.tick();
		assertEquals(2, read.defenders.get(cow).method_10550("tier"));
		assertEquals("Range", read.defenders.get(cow).method_10558("upgrade"));
	}
}
