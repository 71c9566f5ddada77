package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A neighbour of the main chunk (difficulty 2: tiers 1 to 3) asks for one item that the top layers of the ground give. */
class RequestsTest {
	private static final Pattern REQUEST = Pattern.compile("item\\.minecraft\\.(\\w+): 0/(\\d+)");
	@TempDir Path folder;

	@Test
	void eachNeighbourAsksForOneTopLayerItem() throws Exception {
		try (HostProcess host = new HostProcess(folder)) {
			host.run("tick 20");
			List<RequestWall> walls = RequestWall.in(host.run("render"));
			assertEquals(4, walls.size());
			for (RequestWall wall : walls) {
				// One item per request at this difficulty.
				assertEquals(1, wall.lines().size(), wall.toString());
				Matcher m = REQUEST.matcher(wall.lines().get(0));
				assertTrue(m.matches(), wall.toString());
				// dirt from dirt and grass (tier 1), cobblestone mined with the wooden pickaxe assumed (2, 3 from 12 blocks down), stone smelted from it (3)
				assertTrue(Set.of("dirt", "cobblestone", "stone").contains(m.group(1)), wall.toString());
				// 60 / tier, give or take 10 %
				int count = Integer.parseInt(m.group(2));
				// 18 is 60 / 3 less 10 %, and 66 is 60 / 1 plus 10 %.
				assertTrue(count >= 18 && count <= 66, wall.toString());
			}
		}
	}
}
