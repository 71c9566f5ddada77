/*
 * Drives the game through a HostProcess with the same text commands a user types, and checks its
 * list output. mobs parses entity lines with the MOB pattern. The tests follow waves through
 * spawning in the chunks next to the main one, walking toward the core at (8.5, 8.5), the bossbar
 * count, killing, and being cleared at daybreak.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Night and day waves, as a user runs them through the launcher. */
class WavesTest {
	/**
	 * Group 1 is the entity number, 2 the type, an optional quoted name is skipped, 3 is the
	 * health before the slash, 4 is x and 5 is z; y is matched but not kept. For example "entity 7
	 * minecraft:zombie health 20.0/20.0 at (3.50, 65.00, -4.50)" gives {7, minecraft:zombie, 3.50,
	 * -4.50}.
	 */
	private static final Pattern MOB = Pattern.compile("(?m)^entity (\\d+) (\\S+)(?: \"[^\"]*\")? health ([\\d.]+)/[\\d.]+ at \\(([-\\d.]+), [-\\d.]+, ([-\\d.]+)\\)");
	@TempDir Path folder;

	/** The living mobs of a list output but the core sheep: number, type, x, z. */
	static List<String[]> mobs(String list) {
		List<String[]> mobs = new ArrayList<>();
		Matcher m = MOB.matcher(list);
		while (m.find()) if (!m.group(2).equals("minecraft:sheep") && Double.parseDouble(m.group(3)) > 0) mobs.add(new String[]{m.group(1), m.group(2), m.group(4), m.group(5)});
		return mobs;
	}

	private static double distanceToCore(String[] mob) {
		// Flat distance to (8.5, 8.5); height is ignored.
		return Math.hypot(Double.parseDouble(mob[2]) - 8.5, Double.parseDouble(mob[3]) - 8.5);
	}

	@Test
	void aWaveThatComesBeforeTheCoreSheepStandsOnTheGround() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("time set 13000");
			host.run("tick 1");
			String list = host.run("list");
			assertFalse(HostProcess.waveMobs(list).isEmpty(), list);
			// Each wave mob's line must show y 65.00.
			for (int mob : HostProcess.waveMobs(list).keySet()) assertTrue(HostProcess.line(list, mob).matches(".* at \\([-\\d.]+, 65\\.00, [-\\d.]+\\) .*"), list);
		}
	}

	@Test
	void wavesComeAtNightAndEveryThirdDayAndEndWhenKilledOrAtDaybreak() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			host.run("time set 13000");
			host.run("tick 5");
			String list = host.run("list");
			List<String[]> wave = mobs(list);
			assertTrue(list.contains("bossbar \"Wave 1: " + wave.size() + " mobs left\" 100% visible"), list);
			for (String[] mob : wave) {
				// floorDiv of the floored coordinate puts -0.5 in chunk -1 and 15.9 in chunk 0. A
				// sum of 1 over the absolute chunk coordinates picks one of the four chunks that
				// share an edge with (0, 0).
				int chunkX = Math.floorDiv((int) Math.floor(Double.parseDouble(mob[2])), 16), chunkZ = Math.floorDiv((int) Math.floor(Double.parseDouble(mob[3])), 16);
				assertEquals(1, Math.abs(chunkX) + Math.abs(chunkZ), "spawned in a closed chunk next to the main one: " + String.join(" ", mob));
			}
			host.run("tick 20");
			List<String[]> later = mobs(host.run("list"));
			// Pairing later.get(i) with wave.get(i) relies on the list keeping the same order;
			// each mob must be over 2 blocks closer after 20 ticks.
			for (int i = 0; i < wave.size(); i++) assertTrue(distanceToCore(later.get(i)) < distanceToCore(wave.get(i)) - 2, "walks to the core: " + String.join(" ", later.get(i)));

			host.run("time set 24000");
			// The tick output and the list output are joined, so the check for any bossbar covers
			// both.
			list = host.run("tick 1") + host.run("list");
			assertTrue(mobs(list).isEmpty() && !list.contains("% visible"), "daybreak clears the unfinished wave away:\n" + list);

			host.run("time set 37000");
			host.run("tick 5");
			list = host.run("list");
			wave = mobs(list);
			assertTrue(list.contains("bossbar \"Wave 2: " + wave.size() + " mobs left\" 100% visible"), list);
			// Splitting on the text gives one more part than there are matches, hence the minus 1.
			assertEquals(1, list.split("holds zone-defender:piece_heart_of_core").length - 1, "the second wave carries one piece of heart of core:\n" + list);
			host.run("kill " + wave.get(0)[0]);
			host.run("tick 5");
			list = host.run("list");
			// After one kill the bar is no longer at 100%, so the percentage is matched as any
			// digits.
			assertTrue(list.matches("(?s).*bossbar \"Wave 2: " + (wave.size() - 1) + " mobs left\" \\d+% visible.*"), list);
			for (String[] mob : wave.subList(1, wave.size())) host.run("kill " + mob[0]);
			host.run("tick 5");
			assertFalse(host.run("list").contains("% visible"), "the killed wave is cleared");

			host.run("time set 48000");
			host.run("tick 5");
			list = host.run("list");
			wave = mobs(list);
			// 48000 is the start of day 3.
			assertTrue(list.contains("bossbar \"Wave 3: " + wave.size() + " mobs left\" 100% visible"), "the third day brings a day wave:\n" + list);
			assertFalse(wave.isEmpty());
			for (String[] mob : wave) assertTrue(mob[1].equals("minecraft:zombie") || mob[1].equals("minecraft:husk"), mob[1]);
		}
	}
}
