/*
 * Starts the host process and checks the player's start spot, that give takes a count, that every
 * item of the mod can be given, that an unknown item gives an error line, and that stop ends the
 * process.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host loads the mod as Fabric does. */
class StartTest {
	@TempDir Path folder;

	@Test
	void startRegistersTheItemsAndTakesCommands() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			assertTrue(host.run("list").contains("player 1 minecraft:player health 20.0/20.0 at (8.50, 65.00, 8.50) in minecraft:overworld"));
			host.run("give zone-defender:copper_pig_tower 2");
			// Two towers show as two x1 stacks, so splitting on that text gives three pieces.
			assertEquals(2, host.run("list").split("zone-defender:copper_pig_tower x1", -1).length - 1);
			for (String item : List.of("copper_component", "reinforced_component", "advanced_component", "copper_pig_tower", "reinforced_pig_tower",
					"advanced_pig_tower", "copper_sheep_tower", "reinforced_sheep_tower", "advanced_sheep_tower", "copper_cow_tower",
					"reinforced_cow_tower", "advanced_cow_tower", "upgrade_speed_up", "upgrade_range", "upgrade_slowdown", "upgrade_durability",
					"upgrade_champion", "wrench", "piece_heart_of_core", "heart_of_core")) {
				assertTrue(host.run("give zone-defender:" + item).startsWith("gave zone-defender:" + item + " x1"), item);
			}
			assertEquals("error: unknown item minecraft:nothing\n", host.run("give minecraft:nothing"));
			assertTrue(host.run("stop").endsWith("stopped\n"));
			// exited waits up to 30 seconds for the process to end after stop.
			assertTrue(host.exited());
		}
	}
}
