package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player who leaves the open chunks is brought back to the last spot they stood on inside; the borders show dust. */
class BorderTest {
	@TempDir Path folder;

	@Test
	void aPlayerTwoChunksOutIsBroughtBackToTheLastSpotInside() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			// z 40 is in chunk 2, two chunks past the open chunk (0, 0).
			host.run("tp 8 65 40");
			// Ten ticks always contain one border check, whatever the phase.
			host.run("tick 10");
			String list = host.run("list");
			assertTrue(HostProcess.line(list, 1).contains(" at (8.50, 65.00, 8.50) in minecraft:overworld "), list);
			assertTrue(list.matches("(?s).*particles in minecraft:overworld: \\{.*red_dust=\\d+.*\\}.*") && list.matches("(?s).*particles in minecraft:overworld: \\{.*green_dust=\\d+.*\\}.*"), list);
		}
	}
}
