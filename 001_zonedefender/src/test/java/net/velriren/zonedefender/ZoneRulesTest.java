/*
 * Tests closed chunks, their requests and their openings; each test calls startZone to build its
 * own Host in a fresh temporary folder. closed() fetches the overworld's CloseChunkManager on each
 * call, and closed(x, z) takes the first CloseChunk listed at that position. pay drops each
 * requested item at the chunk's centre and ticks 40 so the chunk can take them. The tests then
 * read chunkRequest, itemIn, the item entities from items(), and the particle counts that
 * world.particles keeps by kind.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.velriren.zonedefender.Objects.CloseChunk;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zonedefender.host.Host;

/** The rules of requests, openings and borders, each on a fresh world with its first zone made. */
class ZoneRulesTest {
	/**
	 * An instance field, so JUnit makes a new folder, and so a new world, for each test.
	 */
	@TempDir Path folder;
	private Host host;
	private class_3218 world;

	private CloseChunkManager closed() {
		return ((PersistentStateGetter) world).getCloseChunkData(world);
	}

	private CloseChunk closed(int x, int z) {
		// Needs a closed chunk at the position. Several dimensions can share a position, and the
		// first entry in its list is taken.
		return closed().getCloseChunks().get(new class_1923(x, z)).get(0);
	}

	private void startZone() throws Exception {
		host = new Host(folder);
		world = host.world("overworld");
		host.run("tick 1");
	}

	/** Drops what the closed chunk asks for, plus extra of each item, at its centre, and gives it time to take them. */
	private void pay(int x, int z, int extra) {
		for (Map.Entry<class_1792, Integer> e : new HashMap<>(closed(x, z).chunkRequest).entrySet()) {
			// The centre of chunk (x, z) is at x*16+8, z*16+8, so chunk (0, -1) gets its drops at
			// 8, -8. The request is copied so the loop doesn't run over a map the chunk may
			// change.
			host.run("drop " + class_7923.field_41178.method_10221(e.getKey()) + " " + (e.getValue() + extra) + " " + (x * 16 + 8) + " " + (z * 16 + 8));
		}
		host.run("tick 40");
	}

	private List<class_1542> items() {
		// Only item entities not yet removed count, so items a chunk took in are left out.
		return world.getEntities().stream().filter(e -> e instanceof class_1542 && !e.isRemoved()).map(e -> (class_1542) e).toList();
	}

	@Test
	void anInactiveChunkGoesAndTheActiveChunkOfAnotherDimensionAtItsPositionStays() throws Exception {
		startZone();
		class_1923 pos = new class_1923(5, 5);
		// One position holds an inactive overworld chunk and an active nether chunk; one manager
		// tick must keep only the nether one.
		CloseChunk nether = new CloseChunk(pos, true, class_1937.field_25180);
		closed().getCloseChunks().put(pos, new ArrayList<>(List.of(new CloseChunk(pos, false, class_1937.field_25179), nether)));
		closed().tick();
		assertEquals(List.of(nether), closed().getCloseChunks().get(pos));
	}

	@Test
	void aFartherChunkHasAHigherDifficultyAndAsksForDeeperItems() throws Exception {
		startZone();
		// a neighbour of the main chunk: difficulty 2 (RequestsTest: one item of the top layers, at most 66)
		for (int[] c : new int[][] {{0, -1}, {0, 1}, {-1, 0}, {1, 0}}) assertEquals(2, closed().calculateDifficulty(closed(c[0], c[1])));
		// ten chunks out: difficulty 20, tiers from 4 up (a tier grows by one every 12 blocks down): coal, deep cobblestone, furnaces
		closed().addChunk(new class_1923(0, 10), class_1937.field_25179);
		CloseChunk far = closed(0, 10);
		assertEquals(20, closed().calculateDifficulty(far));
		assertFalse(far.chunkRequest.isEmpty());
		for (class_1792 item : far.chunkRequest.keySet()) {
			assertTrue(List.of("coal", "cobblestone", "furnace").contains(class_7923.field_41178.method_10221(item).method_12832()), far.chunkRequest.toString());
		}
		// in the nether, the distance is counted from the nether's own main chunk
		host.run("tp 40 65 40 the_nether");
		host.run("tick 1");
		class_3218 nether = host.world("the_nether");
		CloseChunkManager netherClosed = ((PersistentStateGetter) nether).getCloseChunkData(nether);
		// The tp to 40, 40 puts the nether's main chunk at (2, 2), so (2, 1) is its neighbour and
		// gets difficulty 2.
		assertEquals(2, netherClosed.calculateDifficulty(netherClosed.getCloseChunks().get(new class_1923(2, 1)).get(0)));
	}

	@Test
	void anEmptyRequestIsComputedAgain() throws Exception {
		startZone();
		closed(0, 1).setChunkRequest(new HashMap<>());
		host.run("tick 240");
		assertFalse(closed(0, 1).chunkRequest.isEmpty());
	}

	@Test
	void aChunkTakesOnlyWhatItAsksForAndOpensWhenEveryCountIsMet() throws Exception {
		startZone();
		CloseChunk chunk = closed(0, -1);
		// Dirt is field_8831 here, judging by the counts: 8 dropped, 5 taken into itemIn, 3 left
		// on the ground.
		chunk.setChunkRequest(new HashMap<>(Map.of(class_1802.field_8831, 5, class_1802.COBBLESTONE, 4)));
		host.run("drop minecraft:dirt 8 8 -8");
		host.run("drop minecraft:diamond 2 8 -8");
		host.run("tick 20");
		// Diamonds aren't asked for and stay. With 0 of 4 cobblestone the chunk stays closed.
		assertEquals(Map.of(class_1802.field_8831, 5), chunk.itemIn);
		assertTrue(closed().containsChunk(new class_1923(0, -1), class_1937.field_25179));
		host.run("drop minecraft:cobblestone 4 8 -8");
		host.run("tick 20");
		// The last 4 cobblestone complete the request, so the chunk moves from the closed manager
		// to the open one. Only the leftovers remain: 3 dirt and 2 diamonds.
		assertFalse(closed().containsChunk(new class_1923(0, -1), class_1937.field_25179));
		assertTrue(((PersistentStateGetter) world).getOpenChunkData(world).containsChunk(new class_1923(0, -1), class_1937.field_25179));
		assertEquals(List.of("minecraft:dirt x3", "minecraft:diamond x2"), items().stream().map(i -> i.method_6983().toString()).toList());
	}

	@Test
	void rewardsComeOnEveryThirdOpening() throws Exception {
		startZone();
		// Paying with extra 0 leaves no leftovers, so any item found after the third opening is a
		// reward.
		pay(0, -1, 0);
		pay(1, 0, 0);
		assertEquals(List.of(), items());
		assertEquals(0, world.particles.getOrDefault("happy_villager", 0));
		pay(-1, 0, 0);
		assertFalse(items().isEmpty());
		for (class_1542 item : items()) {
			assertTrue(ZoneDefender.rewardTiers.containsKey(item.method_6983().method_7909()), item.method_6983().toString());
			// The rewards lie in the chunk just opened, (-1, 0).
			assertEquals(new class_1923(-1, 0), item.method_31476());
		}
		assertEquals(72 * 5, world.particles.get("happy_villager"));
	}

	@Test
	void dustMarksOnlyBordersNotSharedWithTheSameKind() throws Exception {
		startZone();
		// Opening (0, -1) gives the main chunk an open neighbour to the north, and gives (1, 0) a
		// closed neighbour at (1, -1).
		closed(0, -1).Open(world);
		Map<class_1923, List<CloseChunk>> closeChunks = closed().getCloseChunks();
		// (1, 0) shares its north border with the closed (1, -1); (0, 1) shares none
		assertEquals(60 - 16, dust("red_dust", () -> closed(1, 0).generateParticles(world, closeChunks)));
		assertEquals(60, dust("red_dust", () -> closed(0, 1).generateParticles(world, closeChunks)));
		// the main chunk shares its north border with the open (0, -1): green dust on the rest, at 11 heights around the player
		OpenChunkManager open = ((PersistentStateGetter) world).getOpenChunkData(world);
		assertEquals((60 - 16) * 11, dust("green_dust", () -> open.getOpenChunks().get(new class_1923(0, 0)).get(0).generateParticles(world, open.getOpenChunks())));
	}

	private int dust(String kind, Runnable spawn) {
		// world.particles keeps running totals per kind, so the difference between before and
		// after is this call's count alone; getOrDefault counts a kind never seen as 0.
		int before = world.particles.getOrDefault(kind, 0);
		spawn.run();
		return world.particles.getOrDefault(kind, 0) - before;
	}

	@Test
	void aDimensionStringReadsBackAsItsWorld() {
		for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
			// Each of the three dimension keys comes back as the same instance after
			// dimensionToString and then stringToDimension.
			assertSame(key, ZoneDefender.stringToDimension(ZoneDefender.dimensionToString(key)));
		}
	}
}
