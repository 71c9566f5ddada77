package net.velriren.zonedefender;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.velriren.zonedefender.Objects.MobsWaveManager;
import zonedefender.host.Host;

/** A host in this JVM after its first zone: the overworld, its wave manager, and ways to put towers and wave mobs in it. */
class TestWorld {
	final Host host;
	final class_3218 world;
	final MobsWaveManager waves;

	TestWorld(Path folder) throws IOException {
		host = new Host(folder);
		// Ticks before the world and its wave manager are read, so both hold the state of the
		// first zone.
		host.run("tick 20");
		world = host.world("overworld");
		waves = ((PersistentStateGetter) world).getMobWaveData(world);
	}

	/** Gives the tower item and uses it on the surface block X 64 Z; returns the defender it placed there, or null. */
	class_1309 tower(String item, int x, int z) {
		host.run("give zone-defender:" + item);
		// The tower is used on the block at Y 64, so it stands on top of that surface block, as
		// every test here assumes.
		host.run("use zone-defender:" + item + " " + x + " 64 " + z);
		// Matches on block X and Z and skips defenders failing method_5805, so an earlier defender
		// removed from the same spot is not returned.
		for (class_1309 defender : waves.defenders.keySet()) {
			if (defender.method_5805() && defender.method_31477() == x && defender.method_31479() == z) return defender;
		}
		// Null also when the use placed nothing, such as on a spot that was taken.
		return null;
	}

	/** Gives the item and uses it on the entity. */
	void use(String item, class_1297 entity) {
		host.run("give zone-defender:" + item);
		host.run("use zone-defender:" + item + " " + entity.id);
	}

	/** A zombie of the wave standing on the surface at X, Z. */
	class_1308 waveMob(double x, double z) {
		class_1308 mob = class_1299.ZOMBIE.method_5883(world);
		mob.method_5814(x, 65, z);
		world.method_8649(mob);
		// Spawning alone does not put the mob into getWave(). Adding it there makes it a wave mob
		// for these tests.
		waves.getWave().add(mob);
		return mob;
	}

	/** Ticks one at a time until the condition holds, at most max ticks; false if it never did. */
	boolean tickUntil(BooleanSupplier condition, int max) {
		for (int i = 0; i < max; i++) {
			if (condition.getAsBoolean()) return true;
			host.run("tick 1");
		}
		// Checks once more after the last tick, so a condition met on tick max still counts. With
		// max 0 it only checks once.
		return condition.getAsBoolean();
	}

	/** How many of the item the player has. */
	int count(String item) {
		int n = 0;
		for (int i = 0; i < host.player().method_31548().method_5439(); i++) {
			class_1799 stack = host.player().method_31548().method_5438(i);
			if (String.valueOf(stack.method_7909()).equals(item)) n += stack.method_7947();
		}
		return n;
	}

	/** Takes away every entity but the player and the core sheep, every defender and wave mob, and the player's items. */
	void clear() {
		for (int i = 0; i < host.player().method_31548().method_5439(); i++) host.player().method_31548().setStack(i, class_1799.field_8037);
		// Walks a copy, so removing entities does not change the list being iterated.
		for (class_1297 e : new ArrayList<>(world.getEntities())) if (e != host.player() && e != waves.sheep) e.method_31472();
		// The maps and the wave list are cleared directly, so no removed entity stays in them for
		// the next test.
		waves.defenders.clear();
		waves.defendersReload.clear();
		waves.getWave().clear();
		// One tick lets the removals take effect before the next test.
		host.run("tick 1");
	}
}
