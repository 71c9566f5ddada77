package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1452;
import net.minecraft.class_1542;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing pig, sheep and cow towers, and towers shooting the night wave. */
class TowersTest {
	/**
	 * One in-JVM world is shared by every test and cleared after each. launcherFolder gives the
	 * process test a fresh world.
	 */
	@TempDir static Path folder;
	@TempDir Path launcherFolder;
	static TestWorld t;

	@BeforeAll static void start() throws Exception { t = new TestWorld(folder); }
	@AfterEach void clear() { t.clear(); }

	@Test
	void towersArePlacedOnceASpotAndTheirAnimalsShootTheNightWave() throws Exception {
		try (HostProcess host = new HostProcess(launcherFolder)) {
			host.run("tick 20");
			host.run("give zone-defender:copper_pig_tower 2");
			host.run("give zone-defender:reinforced_sheep_tower");
			host.run("give zone-defender:advanced_cow_tower");
			host.run("use zone-defender:copper_pig_tower 12 64 12");
			host.run("use zone-defender:reinforced_sheep_tower 4 64 12");
			host.run("use zone-defender:advanced_cow_tower 12 64 4");
			String list = host.run("list");
			// The animal stands centred above the block at 65.20. Its health matches the tier:
			// copper pig 25, reinforced sheep 22, advanced cow 120.
			assertTrue(list.contains(" minecraft:pig health 25.0/25.0 at (12.50, 65.20, 12.50) in minecraft:overworld\n"), list);
			assertTrue(list.contains(" minecraft:sheep health 22.0/22.0 at (4.50, 65.20, 12.50) in minecraft:overworld\n"), list);
			assertTrue(list.contains(" minecraft:cow health 120.0/120.0 at (12.50, 65.20, 4.50) in minecraft:overworld\n"), list);
			assertFalse(list.contains("reinforced_sheep_tower") || list.contains("advanced_cow_tower"));
			// Of the two copper pig towers given, one is left.
			assertEquals(1, list.split("zone-defender:copper_pig_tower x1", -1).length - 1);
			// A second use on a spot that already has a tower places nothing, so there is still
			// one pig.
			host.run("use zone-defender:copper_pig_tower 12 64 12");
			assertEquals(1, HostProcess.entities(host.run("list"), "minecraft:pig").size());

			// From 13000 the night wave starts; two ticks let it spawn.
			host.run("time set 13000");
			host.run("tick 2");
			Map<Integer, String> wave = HostProcess.waveMobs(host.run("list"));
			assertFalse(wave.isEmpty());
			host.run("tick 190");
			Map<Integer, String> left = HostProcess.waveMobs(host.run("list"));
			// Over 190 ticks at least one wave mob must be gone; not all of them need to be.
			assertTrue(wave.keySet().stream().anyMatch(id -> !left.containsKey(id)), "no wave mob died: " + left);
		}
	}

	@Test
	void eachTierHpBecomesTheDefendersMaxHealth() {
		List<String> towers = List.of("copper_pig_tower", "reinforced_pig_tower", "advanced_pig_tower", "copper_sheep_tower", "reinforced_sheep_tower",
				"advanced_sheep_tower", "copper_cow_tower", "reinforced_cow_tower", "advanced_cow_tower");
		// Same order as towers: pig, sheep, cow, each as copper, reinforced, advanced.
		float[] hp = {25, 40, 100, 15, 22, 35, 30, 50, 120};
		for (int i = 0; i < towers.size(); i++) {
			// i % 3 picks the X and i / 3 the Z, from 1, 3 or 5, so no spot is used twice. For
			// example, i = 4 gives (3, 3).
			class_1309 defender = t.tower(towers.get(i), 1 + 2 * (i % 3), 1 + 2 * (i / 3));
			assertNotNull(defender, towers.get(i));
			assertEquals(hp[i], defender.method_6063(), towers.get(i));
			assertEquals(hp[i], defender.method_6032(), towers.get(i));
			// Tier is 1 + i % 3: copper 1, reinforced 2, advanced 3.
			assertEquals(1 + i % 3, t.waves.defenders.get(defender).method_10550("tier"));
			assertTrue(((class_1308) defender).isAiDisabled() && defender.isSilent() && ((class_1308) defender).isPersistent());
		}
	}

	@Test
	void aMobOnTheSpotRefusesTheTowerAPlayerDoesNot() {
		class_1308 zombie = class_1299.ZOMBIE.method_5883(t.world);
		zombie.method_5814(5.5, 65, 5.5);
		t.world.method_8649(zombie);
		// A zombie standing on 5, 5 refuses the tower, while the player standing on 3, 3 does not.
		assertNull(t.tower("copper_pig_tower", 5, 5));
		t.host.run("tp 3.5 65 3.5");
		assertNotNull(t.tower("copper_pig_tower", 3, 3));
		// Puts the player back at the centre, where the other tests expect it.
		t.host.run("tp 8.5 65 8.5");
	}

	@Test
	void towersArePlacedOnlyInTheOverworld() {
		t.host.run("tp 8.5 65 8.5 the_nether");
		// The use in the nether places nothing and keeps the item. This is checked after the
		// player returns.
		t.tower("copper_pig_tower", 3, 3);
		t.host.run("tp 8.5 65 8.5 overworld");
		assertTrue(t.host.world("the_nether").getEntities().stream().noneMatch(e -> e instanceof class_1452));
		assertTrue(t.waves.defenders.isEmpty());
		assertEquals(1, t.count("zone-defender:copper_pig_tower"));
	}

	@Test
	void inCreativeNothingIsUsedUpWornOrGivenBack() {
		t.host.player().setCreative(true);
		try {
			class_1309 pig = t.tower("copper_pig_tower", 3, 3);
			t.use("upgrade_range", pig);
			t.use("upgrade_speed_up", pig);
			t.use("wrench", pig);
			t.host.run("use zone-defender:wrench " + pig.id);
			// The first wrench use takes the upgrade and the second the tower. The removed pig is
			// known by its Y.
			assertTrue(pig.method_23318() < -1000);
			// Every item is still held once, and no item entity is dropped.
			for (String item : List.of("copper_pig_tower", "upgrade_range", "upgrade_speed_up", "wrench")) assertEquals(1, t.count("zone-defender:" + item), item);
			assertEquals(0, t.host.player().getMainHandStack().getDamage());
			assertTrue(t.world.getEntities().stream().noneMatch(e -> e instanceof class_1542));
		} finally {
			// Restores survival in finally, so a failed assertion does not leave the shared world
			// in creative.
			t.host.player().setCreative(false);
		}
	}
}
