/*
 * Checks in a host process that the player's chunk opens with one sapling and one dirt given and
 * four closed neighbours around it, and that going to the nether does the same there.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's chunk becomes the main open chunk, in the overworld and in the nether. */
class FirstZoneTest {
	@TempDir Path folder;

	@Test
	void thePlayersChunkOpensWithASaplingADirtBlockAndFourClosedNeighbours() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			assertTrue(HostProcess.line(host.run("list"), 1).endsWith(" inventory: [0] minecraft:oak_sapling x1 [1] minecraft:dirt x1"));
			assertEquals(List.of("(-1,0) E", "(0,-1) S", "(0,1) N", "(1,0) W"), RequestWall.sides(RequestWall.in(host.run("render"))));

			// x 40 z 40 is in chunk (2,2), so the nether walls sit on its four neighbours and the
			// player holds a second sapling and dirt.
			host.run("tp 40 65 40 the_nether");
			host.run("tick 20");
			String list = host.run("list");
			assertTrue(HostProcess.line(list, 1).contains(" in minecraft:the_nether inventory: [0] minecraft:oak_sapling x2 [1] minecraft:dirt x2"), list);
			assertEquals(List.of("(1,2) E", "(2,1) S", "(2,3) N", "(3,2) W"), RequestWall.sides(RequestWall.in(host.run("render"))));
		}
	}
}
