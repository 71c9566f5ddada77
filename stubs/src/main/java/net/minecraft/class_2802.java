// Stand-in for Minecraft 1.20.1 (ChunkManager), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_2802 {
	/** Chunks within this many chunks of a player are loaded. */
	public static final int VIEW_DISTANCE = 2;
	private final class_1937 world;
	class_2802(class_1937 world) { this.world = world; }

	public int method_14151() {
		Set<class_1923> loaded = new HashSet<>();
		for (class_1657 p : world.method_18456()) {
			class_1923 c = p.method_31476();
			for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) loaded.add(new class_1923(c.field_9181 + dx, c.field_9180 + dz));
		}
		return loaded.size();
	}
}
