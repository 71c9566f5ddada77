/*
 * Tests defender upgrades in two ways. The first test drives a HostProcess with text commands and
 * reads its list output. The other tests share one TestWorld, built once in start and wiped by
 * clear after each test, so each of them begins with no defenders, wave mobs or items. They place
 * copper towers near (1, 1), add zombies with waveMob, apply an upgrade with use, then tick until
 * a shot lands and compare fixed numbers with the target's method_6032 value or the pig's
 * method_36454 value.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Upgrades on defenders, and MobsWaveManager's firing reading them. */
class UpgradesTest {
	@TempDir static Path folder;
	/**
	 * Static folder and TestWorld are shared by every test in the class; launcherFolder is new for
	 * each test, so each HostProcess starts in its own folder.
	 */
	@TempDir Path launcherFolder;
	static TestWorld t;

	@BeforeAll static void start() throws Exception { t = new TestWorld(folder); }
	/**
	 * JUnit runs this after each test, even one that failed, so leftovers never reach the next
	 * test.
	 */
	@AfterEach void clear() { t.clear(); }

	@Test
	void anUpgradeNamesTheDefenderAndGivesBackTheOneItHad() throws Exception {
		try (HostProcess host = new HostProcess(launcherFolder)) {
			host.run("tick 20");
			host.run("give zone-defender:copper_pig_tower");
			host.run("use zone-defender:copper_pig_tower 12 64 12");
			host.run("give zone-defender:copper_cow_tower");
			host.run("use zone-defender:copper_cow_tower 4 64 12");
			String list = host.run("list");
			int pig = HostProcess.entities(list, "minecraft:pig").get(0), cow = HostProcess.entities(list, "minecraft:cow").get(0);
			host.run("give zone-defender:upgrade_range");
			host.run("use zone-defender:upgrade_range " + pig);
			// The quoted text on the pig's list line is the upgrade the pig now carries.
			assertTrue(HostProcess.line(host.run("list"), pig).contains(" \"Upgrade: Range\" "));
			host.run("give zone-defender:upgrade_speed_up");
			host.run("use zone-defender:upgrade_speed_up " + pig);
			list = host.run("list");
			assertTrue(HostProcess.line(list, pig).contains(" \"Upgrade: Speed Up\" "));
			// The Range upgrade that Speed Up replaced comes back as one item at the pig's
			// position, and the Speed Up item itself is not returned.
			assertTrue(list.contains(" at (12.50, 65.20, 12.50) in minecraft:overworld holds zone-defender:upgrade_range x1\n"), list);
			assertFalse(list.contains("zone-defender:upgrade_speed_up x1"));
			// Two champions are given: the pig takes one, the cow refuses the second, so x1 is
			// still held.
			host.run("give zone-defender:upgrade_champion 2");
			host.run("use zone-defender:upgrade_champion " + pig);
			assertTrue(host.run("use zone-defender:upgrade_champion " + cow).contains("message: Only one defender can be a Champion\n"));
			list = host.run("list");
			assertTrue(HostProcess.line(list, pig).contains(" \"Upgrade: Champion\" "));
			// No quote at all on the cow's line means it carries no upgrade name.
			assertFalse(HostProcess.line(list, cow).contains("\""));
			assertTrue(list.contains("zone-defender:upgrade_champion x1"));
		}
	}

	@Test
	void anUpgradeThatChangesNothingIsNotUsedUp() {
		// Three of the five uses change nothing: a second Range on the pig, Range on a wave mob,
		// and Champion on the cow while the pig is already one. Of three Range given, two remain;
		// of two Champion, one remains.
		class_1309 pig = t.tower("copper_pig_tower", 1, 1), cow = t.tower("copper_cow_tower", 3, 1);
		t.use("upgrade_range", pig);
		t.use("upgrade_range", pig);
		t.use("upgrade_range", t.waveMob(5.5, 5.5));
		t.use("upgrade_champion", pig);
		t.use("upgrade_champion", cow);
		assertEquals("None", t.waves.defenders.get(cow).method_10558("upgrade"));
		assertEquals(2, t.count("zone-defender:upgrade_range"));
		assertEquals(1, t.count("zone-defender:upgrade_champion"));
	}

	@Test
	void rangeReachesFarther() {
		class_1309 pig = t.tower("copper_pig_tower", 1, 1);
		// beyond the copper pig's search box (50 blocks each way), within the one of Range (75): the pig turns to it
		class_1308 mob = t.waveMob(61.5, 1.5);
		// After 150 ticks the mob still has 20 and the pig's method_36454 value isn't -90, so the
		// pig never aimed at a mob 60 blocks away.
		t.host.run("tick 150");
		assertEquals(20, mob.method_6032());
		assertTrue(pig.method_36454() != -90);
		t.use("upgrade_range", pig);
		assertTrue(t.tickUntil(() -> pig.method_36454() == -90, 10));
	}

	@Test
	void speedUpHalvesTheReload() {
		t.use("upgrade_speed_up", t.tower("copper_pig_tower", 1, 1));
		class_1308 mob = t.waveMob(4.5, 1.5);
		// The first shot takes the mob from 20 to 14, which is 6 per shot. The loop counts ticks
		// until the next shot takes it to 8, and stops at 100 ticks if that shot never comes.
		assertTrue(t.tickUntil(() -> mob.method_6032() < 20, 100));
		int ticks = 0;
		while (mob.method_6032() == 14 && ticks < 100) {
			t.host.run("tick 1");
			ticks++;
		}
		assertEquals(8, mob.method_6032());
		assertTrue(ticks < 45, ticks + " ticks between shots");
	}

	@Test
	void slowdownSlowsWhatItHits() {
		t.use("upgrade_slowdown", t.tower("copper_pig_tower", 1, 1));
		class_1308 mob = t.waveMob(4.5, 1.5);
		assertTrue(t.tickUntil(() -> mob.method_6032() < 20, 100));
		// Amplifier 2 of field_5909 is what a slowdown shot leaves on the mob.
		assertEquals(2, mob.getStatusEffect(class_1294.field_5909).getAmplifier());
	}

	@Test
	void durabilityHardensTheDefender() {
		class_1309 pig = t.tower("copper_pig_tower", 1, 1);
		t.use("upgrade_durability", pig);
		t.host.run("tick 3");
		t.host.run("damage " + pig.id + " 10");
		// Of the 10 damage dealt, the upgraded pig loses only 6, leaving 19 of 25.
		assertEquals(25 - 6, pig.method_6032());
	}

	@Test
	void championDoublesTheDamage() {
		t.use("upgrade_champion", t.tower("copper_pig_tower", 1, 1));
		class_1308 mob = t.waveMob(4.5, 1.5);
		assertTrue(t.tickUntil(() -> mob.method_6032() < 20, 100));
		// One champion shot takes 12, twice the 6 per shot seen in speedUpHalvesTheReload.
		assertEquals(20 - 12, mob.method_6032());
	}
}
