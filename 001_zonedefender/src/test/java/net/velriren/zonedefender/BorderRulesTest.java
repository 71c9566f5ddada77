package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zonedefender.host.Host;

/** The border for a player who never stood inside (its own JVM: the mod checks the border every 10 of its ticks, counted from the start). */
class BorderRulesTest {
	@TempDir Path folder;

	@Test
	void withNoLastSpotThePlayerGoesToTheNearestFreeSpotOfTheNearestOpenChunk() throws Exception {
		Host host = new Host(folder);
		// One tick first, so the zone exists. Then 1 + 9 = 10 ticks reach the first border check
		// with the player outside.
		host.run("tick 1");
		host.run("tp 8 30 100");
		host.run("tick 9");
		// the column of chunk (0, 0) nearest to x 8 z 100, at the free height nearest to y 30
		assertEquals("(8.50, 65.00, 15.50)", host.player().method_19538().toString());
	}
}
