/*
 * Tests how waves are built and how they behave on one Host shared by every test. start ticks the
 * host 20 times and fetches the overworld's MobsWaveManager and CloseChunkManager. spawn clears
 * the running wave before calculating and spawning a new one in the closed chunks, so each test
 * sees only its own mobs. assertWave adds up per-type costs from COST to check the points a wave
 * spent. Other tests inspect armour, riders, carried pieces of heart of core, and what the core
 * sheep and nearby blocks go through while the host ticks.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1267;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1294;
import net.minecraft.class_1628;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4466;
import net.minecraft.class_7923;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.item.ModItems;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zonedefender.host.Host;

/** The rules that waves and the core rest on, in this JVM; every wave here is a day wave spawned by day, so the day/night logic leaves it be. */
class WaveRulesTest {
	/**
	 * Point cost per mob type, keyed by registry id. A wave bringing a type missing here makes
	 * assertWave throw when it unboxes the null cost.
	 */
	private static final Map<String, Integer> COST = Map.of("minecraft:zombie", 3, "minecraft:husk", 4, "minecraft:skeleton", 5,
			"minecraft:spider", 4, "minecraft:creeper", 7, "minecraft:phantom", 9, "minecraft:bee", 45);
	@TempDir static Path folder;
	static Host host;
	static MobsWaveManager waves;
	static CloseChunkManager closed;

	@BeforeAll
	static void start() throws IOException {
		host = new Host(folder);
		host.run("tick 20");
		class_3218 world = host.world("overworld");
		waves = ((PersistentStateGetter) world).getMobWaveData(world);
		closed = ((PersistentStateGetter) world).getCloseChunkData(world);
	}

	/** Clears the running wave, then calculates and spawns a new one. */
	private static List<class_1309> spawn(int wave, String type) {
		waves.clearAllMobs(true);
		waves.calculateWave(wave, type);
		waves.spawnWave(closed.getCloseChunks());
		// The wave is copied, so the returned list keeps these mobs whatever later happens to the
		// manager's own collection.
		return new ArrayList<>(waves.getWave());
	}

	private static String id(class_1309 mob) {
		// The registry id of the mob's type, as text such as minecraft:zombie, matched against
		// COST and the allowed sets.
		return class_7923.field_41177.method_10221(mob.method_5864()).toString();
	}

	/** Every mob is of an allowed type, and their costs use up the wave's points but for less than the cheapest mob's worth. */
	private static void assertWave(int wave, String type, int points, Set<String> allowed) {
		int spent = 0;
		for (class_1309 mob : spawn(wave, type)) {
			assertTrue(allowed.contains(id(mob)), id(mob) + " in a " + type + " wave " + wave);
			spent += COST.get(id(mob));
		}
		// For wave 1 at night the budget is 35 and zombies cost 3: eleven spend 33, which passes
		// because 33 is at most 35 and above 25.
		assertTrue(spent <= points && spent > points - 10, spent + " of " + points + " points");
	}

	@Test
	void pointsGrowWithTheWaveAndTheDifficultyAndBuyOnlyMobsOfTheWavesTypeAndDifficulty() {
		assertWave(1, "night", 35, Set.of("minecraft:zombie"));
		assertWave(5, "night", 140, Set.of("minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:creeper"));
		// class_1937.difficulty is static, so finally puts it back to NORMAL for the later tests
		// even when the assertion fails.
		class_1937.difficulty = class_1267.HARD;
		try {
			assertWave(5, "day", 190, Set.of("minecraft:zombie", "minecraft:husk"));
		} finally {
			class_1937.difficulty = class_1267.NORMAL;
		}
	}

	@Test
	void strongerWavesWearArmourAndEffectsAndRideOnlySpidersOrBeesOfTheWave() {
		for (class_1309 mob : spawn(1, "day")) {
			// At wave 1 every mob has empty field_6169 and field_6173 slots and rides nothing.
			assertTrue(mob.getEquippedStack(class_1304.field_6169).method_7960() && mob.getEquippedStack(class_1304.field_6173).method_7960() && mob.getVehicle() == null);
		}
		List<class_1309> wave = spawn(60, "day");
		for (class_1309 mob : wave) {
			assertSame(class_1802.field_8743, mob.getEquippedStack(class_1304.field_6169).method_7909(), id(mob));
			for (class_1304 slot : List.of(class_1304.field_6174, class_1304.field_6172, class_1304.field_6166)) assertFalse(mob.getEquippedStack(slot).method_7960(), id(mob));
			assertTrue(mob.hasStatusEffect(class_1294.field_5904), id(mob));
			// A mount must be one of the two checked types and must itself belong to the same
			// wave, so mounts are spawned as wave members.
			if (mob.getVehicle() != null) assertTrue((mob.getVehicle() instanceof class_1628 || mob.getVehicle() instanceof class_4466) && wave.contains(mob.getVehicle()));
		}
	}

	@Test
	void everySecondWaveOneMobCarriesAPieceOfHeartOfCoreUnlessTheCoreWasHurt() {
		// saves is reset to 0 so the alternation starts from a known point: first spawn none,
		// second one, third none.
		waves.saves = 0;
		assertEquals(0, carriers(spawn(1, "day")));
		assertEquals(1, carriers(spawn(1, "day")));
		assertEquals(0, carriers(spawn(1, "day")));
		// Hurting the core sheep and ticking makes the fourth wave carry none where the
		// alternation would give one; the fifth carries one again.
		waves.sheep.method_5643(waves.sheep.method_48923().generic(), 1);
		host.run("tick 10");
		assertEquals(0, carriers(spawn(1, "day")));
		assertEquals(1, carriers(spawn(1, "day")));
	}

	private static long carriers(List<class_1309> wave) {
		// A carrier is a mob whose field_6171 slot holds PIECE_HEART_OF_CORE.
		return wave.stream().filter(mob -> mob.getEquippedStack(class_1304.field_6171).method_7909() == ModItems.PIECE_HEART_OF_CORE).count();
	}

	@Test
	void theCoreLosesHealthOnlyToWaveMobsInsideTheMainChunk() {
		List<class_1309> wave = spawn(1, "day");
		float health = waves.sheep.method_6032();
		for (int i = 0; i < wave.size(); i++) {
			((class_1308) wave.get(i)).method_5977(true);
			// The first mob stands at z 1.5, inside the main chunk; the rest stand at z -0.5, just
			// past its north edge in chunk (0, -1).
			wave.get(i).method_5814(8.5, 65, i == 0 ? 1.5 : -0.5);
		}
		host.run("tick 200");
		// Over 200 ticks the sheep loses 2, all from the mob inside. That mob goes from 20 to 10
		// while the mob outside keeps 20.
		assertEquals(health - 2, waves.sheep.method_6032());
		assertEquals(10, wave.get(0).method_6032());
		assertEquals(20, wave.get(1).method_6032());
	}

	@Test
	void waveMobsGoForAPlayerNearThemAndTurnLavaNearThemToDirt() {
		class_1308 mob = (class_1308) spawn(1, "day").get(0);
		// The player stands 7 blocks north of the mob. The block under the mob is set to
		// field_10164 and must read field_10566 after 5 ticks.
		host.run("tp 1.5 65 1.5");
		mob.method_5814(1.5, 65, -5.5);
		class_2338 below = new class_2338(1, 64, -6);
		host.world("overworld").method_8501(below, class_2246.field_10164.method_9564());
		host.run("tick 5");
		assertSame(host.player(), mob.method_5968());
		assertTrue(host.world("overworld").method_8320(below).method_27852(class_2246.field_10566));
		// The player is sent back to (8.5, 65, 8.5) so later tests on this shared host don't start
		// beside the mobs they spawn.
		host.run("tp 8.5 65 8.5");
	}
}
