/*
 * Reads the request walls that a host process's render prints: none before any tick, four after 20
 * ticks with nothing collected, and one after the player moves south.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client draws each closed chunk's request, from the lang file, on its walls that face open chunks within 30 blocks. */
class ClientViewTest {
	@TempDir Path folder;

	@Test
	void renderDrawsTheRequestsOnTheWallsWithin30Blocks() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			assertEquals(List.of(), RequestWall.in(host.run("render")));
			host.run("tick 20");
			List<RequestWall> walls = RequestWall.in(host.run("render"));
			assertEquals(List.of("(-1,0) E", "(0,-1) S", "(0,1) N", "(1,0) W"), RequestWall.sides(walls));
			for (RequestWall wall : walls) {
				assertTrue(!wall.lines().isEmpty() && wall.lines().stream().allMatch(line -> line.matches("item\\.minecraft\\.\\w+: 0/\\d+")), wall.toString());
			}
			// At z 44 the player is 28 blocks from the wall of (0,1) at z 16, and farther than 30
			// from the others, which lie at z 0 or are centred near z 8.
			host.run("tp 8 65 44");
			assertEquals(List.of("(0,1) N"), RequestWall.sides(RequestWall.in(host.run("render"))));
		}
	}
}
