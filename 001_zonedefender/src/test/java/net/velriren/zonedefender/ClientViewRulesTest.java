package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zonedefender.host.Host;

/** The client view's rules: a closed chunk's request is drawn on each wall it shares with an open chunk, and on no other; nothing after the game ends. */
class ClientViewRulesTest {
	@TempDir Path folder;

	@Test
	void requestsAreDrawnOnlyOnWallsFacingOpenChunks() throws Exception {
		Host host = new Host(folder);
		class_3218 world = host.world("overworld");
		host.run("tick 1");
		CloseChunkManager closed = ((PersistentStateGetter) world).getCloseChunkData(world);
		// Opening these two directly makes the open zone (0, 0), (0, -1) and (1, 0). Their closed
		// neighbours then each draw a wall.
		closed.getCloseChunks().get(new class_1923(0, -1)).get(0).Open(world);
		closed.getCloseChunks().get(new class_1923(1, 0)).get(0).Open(world);
		// Two ticks, so the data goes out at least once after the change.
		host.run("tick 2");
		// (1, -1) faces the open (0, -1) and (1, 0): a wall on each; no wall between the closed (0, 1) and (1, 1)
		assertEquals(List.of("(-1,-1) E", "(-1,0) E", "(0,-2) S", "(0,1) N", "(1,-1) S", "(1,-1) W", "(1,1) N", "(2,0) W"),
				RequestWall.sides(RequestWall.render(host)));
	}

	@Test
	void nothingIsDrawnAfterAWinOrADefeat() throws Exception {
		Host host = new Host(folder);
		class_3218 world = host.world("overworld");
		MobsWaveManager waves = ((PersistentStateGetter) world).getMobWaveData(world);
		// the zone is made on the first tick, after that tick's packet; the data goes out every second tick
		host.run("tick 3");
		assertEquals(4, RequestWall.render(host).size());
		waves.win = true;
		// Each two-tick run contains one data send, so the view follows the flag just set.
		host.run("tick 2");
		assertEquals(List.of(), RequestWall.render(host));
		waves.win = false;
		waves.defeatAnimation = 95;
		host.run("tick 2");
		assertEquals(List.of(), RequestWall.render(host));
	}
}
