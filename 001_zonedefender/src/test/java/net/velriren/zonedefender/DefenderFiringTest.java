/*
 * Places towers and wave mobs in one in-process TestWorld, built once and cleared after each test,
 * and ticks until a mob is hurt to check which mob a defender picks, which way it turns, that a
 * wall stops its shot, and how far the shot reaches along a line.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The defenders' part of MobsWaveManager.tick: whom a defender shoots, and what its shot hits. */
class DefenderFiringTest {
	@TempDir static Path folder;
	static TestWorld t;

	@BeforeAll static void start() throws Exception { t = new TestWorld(folder); }
	@AfterEach void clear() { t.clear(); }

	static boolean hurt(class_1309 mob) { return mob.method_6032() < mob.method_6063(); }

	@Test
	void shootsTheNearestMobInRangeWithTheTierDamage() {
		t.tower("copper_pig_tower", 1, 1);
		// From the tower at (1,1) the near mob is 3 blocks along x and the next 6 along z, while
		// the third is 59 along x, outside the 50-block search box.
		class_1308 near = t.waveMob(4.5, 1.5), next = t.waveMob(1.5, 7.5), outOfRange = t.waveMob(60.5, 30.5);
		assertTrue(t.tickUntil(() -> hurt(near), 100));
		assertEquals(20 - 6, near.method_6032());
		assertEquals(20, next.method_6032());
		assertTrue(t.tickUntil(() -> hurt(next), 400));
		assertTrue(near.method_29504());
		assertEquals(20, outOfRange.method_6032());
	}

	@Test
	void aimsAtAMobFartherThanTheSquareRootOfItsRange() {
		// a copper pig's range is 20 * 5 = 100 blocks, within the search box of half that each way
		class_1309 pig = t.tower("copper_pig_tower", 1, 1);
		t.waveMob(31.5, 1.5);
		t.host.run("tick 3");
		assertEquals(-90, pig.method_36454());
	}

	@Test
	void doesNotShootThroughAWall() {
		t.tower("copper_pig_tower", 1, 1);
		class_1308 mob = t.waveMob(5.5, 1.5);
		// Dirt fills x 3, y 65 to 67, z 0 to 2, across the line from the tower to the mob at x
		// 5.5; once those blocks are air again, a shot lands.
		for (int y = 65; y <= 67; y++) for (int z = 0; z <= 2; z++) t.world.method_8501(new class_2338(3, y, z), class_2246.field_10566.method_9564());
		t.host.run("tick 150");
		assertEquals(20, mob.method_6032());
		for (int y = 65; y <= 67; y++) for (int z = 0; z <= 2; z++) t.world.method_8501(new class_2338(3, y, z), class_2246.AIR.method_9564());
		assertTrue(t.tickUntil(() -> hurt(mob), 100));
	}

	@Test
	void theCowsShotHitsEveryMobOnItsLineThePigsOnlyTheFirst() {
		t.tower("copper_pig_tower", 1, 1);
		class_1308[] pigLine = {t.waveMob(4.5, 1.5), t.waveMob(6, 1.5), t.waveMob(7.5, 1.5)};
		t.tower("advanced_cow_tower", 1, 30);
		class_1308[] cowLine = {t.waveMob(4.5, 30.5), t.waveMob(6, 30.5), t.waveMob(7.5, 30.5)};
		assertTrue(t.tickUntil(() -> hurt(cowLine[0]), 100));
		// All three mobs on the cow's line, along x at z 30.5, lose 4.5 from one shot, while of
		// the pig's line only the first mob loses its 6.
		for (class_1308 mob : cowLine) assertEquals(20 - 4.5f, mob.method_6032());
		assertTrue(t.tickUntil(() -> hurt(pigLine[0]), 100));
		assertEquals(20 - 6, pigLine[0].method_6032());
		assertEquals(20, pigLine[1].method_6032());
		assertEquals(20, pigLine[2].method_6032());
	}
}
