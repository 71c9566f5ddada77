// Stand-in for Minecraft 1.20.1 (ServerWorld), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3218 extends class_1937 {
	static final class_2995 SCOREBOARD = new class_2995();
	private final class_26 persistentStates;
	private final class_2802 chunkManager = new class_2802(this);
	/** Particles spawned, counted by kind for the host's list. */
	public final Map<String, Integer> particles = new HashMap<>();

	/** dataFolder: where this world's PersistentStates are saved. */
	public class_3218(class_5321<class_1937> key, Path dataFolder) {
		super(key, false);
		persistentStates = new class_26(dataFolder);
	}

	public class_26 method_17983() { return persistentStates; }
	public class_2995 method_14170() { return SCOREBOARD; }
	public class_2802 method_14178() { return chunkManager; }
	@SuppressWarnings("unchecked")
	@Override public List<class_3222> method_18456() { return (List<class_3222>) super.method_18456(); }
	public class_1297 method_14190(UUID uuid) {
		for (class_1297 e : entities) if (e.method_5667().equals(uuid) && !e.removed) return e;
		return null;
	}
	/**
	 * Returns the count asked for; Minecraft returns how many players it was sent to.
	 */
	public int method_14199(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		particles.merge(particle.toString(), count, Integer::sum);
		return count;
	}

	/** One game tick of every entity; the removed ones leave the world. */
	public void tick() {
		for (class_1297 e : new ArrayList<>(entities)) if (!e.removed) e.tick();
		entities.removeIf(e -> e.removed);
	}
}
