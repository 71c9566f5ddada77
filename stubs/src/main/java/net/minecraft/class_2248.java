// Stand-in for Minecraft 1.20.1 (Block), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.List;

public class class_2248 {
	public final String id;
	final boolean solid;
	private final String drop;
	private final int pickaxeLevel;
	private final class_2680 defaultState = new class_2680(this);

	/** drop: the item id it drops, or null; pickaxeLevel: the pickaxe it needs to drop anything, -1 for none. */
	public class_2248(String id, boolean solid, String drop, int pickaxeLevel) {
		this.id = id; this.solid = solid; this.drop = drop; this.pickaxeLevel = pickaxeLevel;
	}
	public class_2680 method_9564() { return defaultState; }

	public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
		class_2248 block = state.method_26204();
		if (block.drop == null) return List.of();
		// Fixed drop id here; Minecraft uses loot tables instead.
		if (block.pickaxeLevel >= 0 && !(tool != null && tool.method_7909() instanceof class_1831 t && t.pickaxeLevel >= block.pickaxeLevel)) return List.of();
		return List.of(new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(block.drop))));
	}
	@Override public String toString() { return "minecraft:" + id; }
}
