package net.velriren.zonedefender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.velriren.zonedefender.Objects.CloseChunk;
import net.velriren.zonedefender.Objects.CloseChunkManager;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import net.velriren.zonedefender.Objects.OpenChunkManager;
import zonedefender.host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: the mod's saved states read back. */
class SavingTest {
	@TempDir static Path folder;
	static Host host;

	@BeforeAll
	static void start() throws Exception {
		host = new Host(folder);
		host.run("tick 20");
	}

	@Test
	void closedChunkRequestAndCollectedItemsReadBack() {
		class_3218 world = host.world("overworld");
		CloseChunkManager manager = ((PersistentStateGetter) world).getCloseChunkData(world);
		CloseChunk chunk = manager.getCloseChunks().get(new class_1923(0, -1)).get(0);
		chunk.chunkRequest.put(class_1802.field_8831, 40);
		chunk.itemIn.put(class_1802.field_8831, 7);
		CloseChunk read = CloseChunkManager.fromNbt(world, manager.method_75(new class_2487())).getCloseChunks().get(new class_1923(0, -1)).get(0);
		assertEquals(chunk.chunkRequest, read.chunkRequest);
		assertEquals(chunk.itemIn, read.itemIn);
		assertSame(class_1937.field_25179, read.dimension);
	}

	@Test
	void netherChunksStayNetherChunks() {
		host.run("tp 8 65 8 the_nether");
		host.run("tick 20");
		class_3218 nether = host.world("the_nether");
		OpenChunkManager read = OpenChunkManager.fromNbt(nether, ((PersistentStateGetter) nether).getOpenChunkData(nether).method_75(new class_2487()));
		assertTrue(read.containsChunk(new class_1923(0, 0), class_1937.field_25180));
		assertFalse(read.containsChunk(new class_1923(0, 0), class_1937.field_25179));
		assertSame(class_1937.field_25180, read.mainChunks.get(0).dimension);
		CloseChunkManager close = CloseChunkManager.fromNbt(nether, ((PersistentStateGetter) nether).getCloseChunkData(nether).method_75(new class_2487()));
		assertTrue(close.containsChunk(new class_1923(1, 0), class_1937.field_25180));
		host.run("tp 8 65 8 overworld");
	}

	@Test
	void defenderTierAndUpgradeComeBack() {
		class_3218 world = host.world("overworld");
		host.run("give zone-defender:reinforced_cow_tower");
		host.run("use zone-defender:reinforced_cow_tower 3 64 3");
		MobsWaveManager manager = ((PersistentStateGetter) world).getMobWaveData(world);
		class_1309 cow = List.copyOf(manager.defenders.keySet()).get(0);
		manager.defenders.get(cow).method_10582("upgrade", "Range");
		MobsWaveManager read = MobsWaveManager.fromNbt(world, manager.method_75(new class_2487()));
		for (int i = 0; i < 21; i++) read.tick();
		assertEquals(2, read.defenders.get(cow).method_10550("tier"));
		assertEquals("Range", read.defenders.get(cow).method_10558("upgrade"));
	}
}
