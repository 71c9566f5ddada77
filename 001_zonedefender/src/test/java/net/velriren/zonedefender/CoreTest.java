/*
 * Follows the core sheep in a host process: named with its 500 health, it loses health in a night
 * wave, and its death blows up its chunk and ends the waves.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The core sheep, and the defeat when it dies, through the launcher. */
class CoreTest {
	@TempDir Path folder;

	@Test
	void theCoreTakesWaveDamageAndItsDeathBlowsUpTheZone() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			String list = host.run("list");
			List<Integer> sheep = HostProcess.entities(list, "minecraft:sheep");
			assertEquals(1, sheep.size());
			int core = sheep.get(0);
			assertTrue(HostProcess.line(list, core).endsWith("\"Core HP: 500\" health 500.0/500.0 at (8.50, 65.00, 8.50) in minecraft:overworld"), list);

			host.run("time set 13000");
			host.run("tick 210");
			Matcher hp = Pattern.compile("\"Core HP: (\\d+)\" health ([\\d.]+)/500.0").matcher(HostProcess.line(host.run("list"), core));
			assertTrue(hp.find());
			assertTrue(Float.parseFloat(hp.group(2)) < 500, hp.group());
			// The name shows the health cut to a whole number, so 487.5 health reads "Core HP:
			// 487".
			assertEquals(hp.group(1), String.valueOf((int) Float.parseFloat(hp.group(2))));

			host.run("time set 24000");
			host.run("tick 30");
			host.run("kill " + core);
			host.run("tick 300");
			// A dirt item dropped above x 8 z 8 falls to the ground; landing below y 60, where the
			// core stood at 65, shows the chunk was blown away.
			Matcher landed = Pattern.compile("at \\(8.00, ([\\d.]+), 8.00\\)").matcher(host.run("drop minecraft:dirt 1 8 8"));
			assertTrue(landed.find());
			assertTrue(Double.parseDouble(landed.group(1)) < 60, "the core's chunk was blown up: " + landed.group());

			// Time 37000 is night again, yet with the game lost neither wave mobs nor a "%
			// visible" line appear.
			host.run("time set 37000");
			host.run("tick 20");
			list = host.run("list");
			assertTrue(WavesTest.mobs(list).isEmpty(), "no wave after the defeat:\n" + list);
			assertFalse(list.contains("% visible"), list);
		}
	}
}
