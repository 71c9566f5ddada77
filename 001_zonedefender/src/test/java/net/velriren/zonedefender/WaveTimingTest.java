/*
 * Runs one Host through days with time set. Day 3's day wave starts. A jump to nightfall must kill
 * that wave, count it as cleared and spawn a night wave in the same tick. That night wave is then
 * held with method_5977 and ticked for exactly 9600 ticks, so it must still be alive after 9599
 * and gone after the last one.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.velriren.zonedefender.Objects.MobsWaveManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zonedefender.host.Host;

/** Other ways for a wave to end unfinished: a day wave at nightfall, any wave after 9600 ticks. In this JVM, from day 1. */
class WaveTimingTest {
	@TempDir Path folder;

	@Test
	void anUnfinishedDayWaveEndsAtNightfallAndAnyWaveAfter9600Ticks() throws Exception {
		Host host = new Host(folder);
		class_3218 world = host.world("overworld");
		MobsWaveManager waves = ((PersistentStateGetter) world).getMobWaveData(world);
		host.run("tick 20");
		// Each set-and-tick steps to a nightfall or a morning: 13000 and 37000 are nights, 24000
		// and 48000 mornings, so the loop ends on day 3's morning.
		for (long time : new long[]{13000, 24000, 37000, 48000}) {
			host.run("time set " + time);
			host.run("tick 1");
		}
		List<class_1309> dayWave = new ArrayList<>(waves.getWave());
		assertFalse(dayWave.isEmpty() || waves.night, "day 3 brings a day wave");
		int cleared = waves.clearedWavesCount;

		// 61000 is 13000 past 48000: day 3's nightfall.
		host.run("time set 61000");
		host.run("tick 1");
		assertTrue(dayWave.stream().noneMatch(class_1309::method_5805));
		assertEquals(cleared + 1, waves.clearedWavesCount);
		List<class_1309> nightWave = new ArrayList<>(waves.getWave());
		assertTrue(!nightWave.isEmpty() && waves.night && nightWave.stream().allMatch(class_1309::method_5805), "the night wave follows at once");

		// Each night mob gets method_5977(true) first. All are alive after 9599 ticks and none
		// after one more, which puts the limit at exactly 9600.
		for (class_1309 mob : nightWave) ((class_1308) mob).method_5977(true);
		host.run("tick 9599");
		assertTrue(nightWave.stream().allMatch(class_1309::method_5805));
		host.run("tick 1");
		assertTrue(nightWave.stream().noneMatch(class_1309::method_5805), "cleared away after 9600 ticks");
		assertEquals(cleared + 2, waves.clearedWavesCount);
	}
}
