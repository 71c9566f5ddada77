/*
 * Tests the wrench. The first test drives a HostProcess with text commands; the other tests share
 * one TestWorld, made once and wiped after each test. A first wrench use on an upgraded defender
 * gives back the upgrade and leaves the tower. A second use removes the defender and drops its
 * tower item. Two such uses leave the wrench at damage 2 of 64. Uses on something that isn't a
 * defender, or outside the overworld, change nothing and don't wear it.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.velriren.zonedefender.item.ModItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wrench takes a defender's upgrade off, or else the tower itself. */
class WrenchTest {
	@TempDir static Path folder;
	@TempDir Path launcherFolder;
	static TestWorld t;

	@BeforeAll static void start() throws Exception { t = new TestWorld(folder); }
	@AfterEach void clear() { t.clear(); }

	@Test
	void theWrenchTakesTheUpgradeThenTheTowerAndWears() throws Exception {
		try (HostProcess host = new HostProcess(launcherFolder)) {
			host.run("tick 20");
			host.run("give zone-defender:copper_pig_tower");
			host.run("use zone-defender:copper_pig_tower 12 64 12");
			int pig = HostProcess.entities(host.run("list"), "minecraft:pig").get(0);
			host.run("give zone-defender:upgrade_range");
			host.run("use zone-defender:upgrade_range " + pig);
			host.run("give zone-defender:wrench");
			host.run("use zone-defender:wrench " + pig);
			String list = host.run("list");
			// The type follows the pig's id directly, so its quoted upgrade name is gone; the pig
			// is still at full 25.0 in the same spot.
			assertTrue(HostProcess.line(list, pig).contains(" minecraft:pig health 25.0/25.0 at (12.50, 65.20, 12.50)"), list);
			assertTrue(list.contains(" holds zone-defender:upgrade_range x1\n"));
			assertFalse(list.contains(" holds zone-defender:copper_pig_tower x1"));
			host.run("use zone-defender:wrench " + pig);
			// The player stands at the pig's spot for 120 ticks before the dropped items are
			// looked for.
			host.run("tp 12.5 65 12.5");
			host.run("tick 120");
			list = host.run("list");
			// HostProcess.line gives an empty string here because no entity with the pig's id is
			// left.
			assertEquals("", HostProcess.line(list, pig));
			assertTrue(list.contains("] zone-defender:copper_pig_tower x1"), list);
			assertTrue(list.contains("] zone-defender:upgrade_range x1"), list);
			// Both successful uses wore the wrench, one each: 2 of 64.
			assertTrue(list.contains(" zone-defender:wrench x1 (damage 2/64)"), list);
		}
	}

	@Test
	void theWrenchGivesBackTheTowerOfTheDefendersAnimalAndTier() {
		class_1309 sheep = t.tower("reinforced_sheep_tower", 3, 3);
		t.use("wrench", sheep);
		assertTrue(t.world.getEntities().stream().anyMatch(e -> e instanceof class_1542 i && String.valueOf(i.method_6983()).equals("zone-defender:reinforced_sheep_tower x1")));
		// The removed sheep has been moved below the world's method_31607 value.
		assertTrue(sheep.method_23318() < t.world.method_31607());
	}

	@Test
	void theWrenchAndTheHeartOfCoreDoNothingOutsideTheOverworld() {
		t.host.run("tp 8.5 65 8.5 the_nether");
		class_3218 nether = t.host.world("the_nether");
		class_1309 pig = class_1299.field_6093.method_5883(nether);
		pig.method_5814(3.5, 65, 3.5);
		nether.method_8649(pig);
		try {
			for (class_1792 item : List.of(ModItems.WRENCH, ModItems.HEART_OF_CORE)) {
				// method_7847 is called directly with hand field_5808 so its result can be
				// compared; both items must return field_5811.
				assertEquals(class_1269.field_5811, item.method_7847(new class_1799(item), t.host.player(), pig, class_1268.field_5808));
			}
		} finally {
			// finally removes the nether pig and returns the player to the overworld, so the
			// shared TestWorld isn't left in the nether if an assertion fails.
			pig.method_31472();
			t.host.run("tp 8.5 65 8.5 overworld");
		}
	}

	@Test
	void theWrenchDoesNothingToWhatIsNotADefender() {
		class_1308 mob = t.waveMob(3.5, 3.5);
		t.use("wrench", mob);
		t.host.run("use zone-defender:wrench " + t.waves.sheep.id);
		// Neither the use on the wave mob nor the one on the core sheep wears the wrench, moves
		// the mob off y 65 or drops an item.
		assertEquals(0, t.host.player().getMainHandStack().getDamage());
		assertEquals(65, mob.method_23318());
		assertTrue(t.world.getEntities().stream().noneMatch(e -> e instanceof class_1542));
	}
}
