/*
 * Tests the heart of core through a host process and TestWorld: used on the core sheep it wins and
 * stops waves, on anything else it is kept; after a win the defenders are freed and tower items do
 * nothing, and after a defeat no tower goes down.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The heart of core wins the game; and what the tower items do once the game is won or lost. */
class HeartOfCoreTest {
	@TempDir Path folder;

	@Test
	void theHeartOfCoreOnTheCoreSheepWinsAndWavesStop() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			host.run("give zone-defender:heart_of_core");
			String list = host.run("list");
			int core = HostProcess.entities(list, "minecraft:sheep").get(0);
			assertTrue(HostProcess.line(list, core).contains(" \"Core HP: 500\" "));
			host.run("use zone-defender:heart_of_core " + core);
			list = host.run("list");
			// No quote left on the core's line means its name was removed.
			assertFalse(HostProcess.line(list, core).contains("\""), list);
			assertFalse(list.contains("heart_of_core"));
			host.run("time set 13000");
			host.run("tick 40");
			list = host.run("list");
			assertTrue(HostProcess.waveMobs(list).isEmpty(), list);
			assertFalse(list.contains(" visible\n"));
		}
	}

	@Test
	void onlyTheCoreSheepTakesTheHeart() throws Exception {
		TestWorld t = new TestWorld(folder);
		t.use("heart_of_core", t.tower("copper_pig_tower", 3, 3));
		t.host.run("use zone-defender:heart_of_core " + t.waveMob(5.5, 5.5).id);
		assertFalse(t.waves.win);
		assertEquals(1, t.count("zone-defender:heart_of_core"));
	}

	@Test
	void theWinFreesTheDefendersAndStopsTheTowerItems() throws Exception {
		TestWorld t = new TestWorld(folder);
		class_1309 pig = t.tower("copper_pig_tower", 3, 3);
		// The durability upgrade is applied before the win, so the pig's stored upgrade reads
		// Durability afterwards.
		t.use("upgrade_durability", pig);
		t.host.run("tick 3");
		t.use("heart_of_core", t.waves.sheep);
		assertTrue(t.waves.win);
		assertFalse(((class_1308) pig).isAiDisabled() || ((class_1308) t.waves.sheep).isAiDisabled());
		assertFalse(pig.hasStatusEffect(class_1294.field_5907));
		assertNull(pig.method_5797());
		// A tower tried after the win returns null, so none is placed.
		assertNull(t.tower("copper_pig_tower", 5, 3));
		// The range upgrade and the wrench then do nothing: the stored upgrade stays Durability,
		// the range item is kept, and the pig stays at y 65.2.
		t.use("upgrade_range", pig);
		t.use("wrench", pig);
		assertEquals("Durability", t.waves.defenders.get(pig).method_10558("upgrade"));
		assertEquals(1, t.count("zone-defender:upgrade_range"));
		assertEquals(65.2, pig.method_23318(), 1e-6);
	}

	@Test
	void afterADefeatNoTowerIsPlaced() throws Exception {
		TestWorld t = new TestWorld(folder);
		// Killing the core and ticking 20 sets defeat before a tower is tried.
		t.host.run("kill " + t.waves.sheep.id);
		t.host.run("tick 20");
		assertTrue(t.waves.defeat);
		assertNull(t.tower("copper_pig_tower", 3, 3));
	}
}
