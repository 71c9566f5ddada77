/*
 * Pays the request of closed chunk (0,-1) by dropping items at x 8 z -8 inside it: half of the
 * first item shows as progress, then the rest of every item plus 5 of the first opens it, and
 * those 5 stay on the ground.
 */
package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items dropped in a closed chunk pay its request; paid in full, it opens and its neighbours ask in turn. */
class OpeningTest {
	@TempDir Path folder;

	@Test
	void droppedItemsShowAsProgressThenOpenTheChunkAndTheRestStaysOnTheGround() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			List<String> north = wall(host.run("render"), "(0,-1) S").lines();
			Matcher first = RequestWall.REQUEST.matcher(north.get(0));
			assertTrue(first.matches(), north.get(0));
			String item = "minecraft:" + first.group(1);
			int required = Integer.parseInt(first.group(3)), part = required / 2;
			// part is 0 when only 1 is required, and the progress step is then skipped.
			if (part > 0) {
				host.run("drop " + item + " " + part + " 8 -8");
				host.run("tick 20");
				assertTrue(wall(host.run("render"), "(0,-1) S").lines().contains("item." + item.replace(':', '.') + ": " + part + "/" + required));
			}
			for (String line : north) {
				Matcher m = RequestWall.REQUEST.matcher(line);
				assertTrue(m.matches(), line);
				// rest is what is still owed plus 5 over: with 40 required and 20 already dropped,
				// it drops 25.
				int rest = Integer.parseInt(m.group(3)) - (m.group(1).equals(first.group(1)) ? part - 5 : 0);
				host.run("drop minecraft:" + m.group(1) + " " + rest + " 8 -8");
			}
			host.run("tick 40");
			// Now open, (0,-1) is faced by walls of (-1,-1), (1,-1) and (0,-2), while the old
			// (1,0) and (-1,0) walls stay.
			assertEquals(List.of("(-1,-1) E", "(-1,0) E", "(0,-2) S", "(0,1) N", "(1,-1) W", "(1,0) W"), RequestWall.sides(RequestWall.in(host.run("render"))));
			assertTrue(host.run("list").contains(" at (8.00, 65.00, -8.00) in minecraft:overworld holds " + item + " x5\n"));
		}
	}

	private static RequestWall wall(String render, String side) {
		return RequestWall.in(render).stream().filter(w -> w.side().equals(side)).findFirst().orElseThrow(() -> new AssertionError(render));
	}
}
