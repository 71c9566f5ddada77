// Stand-in for Minecraft 1.20.1 (Direction), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
	private final int dx, dy, dz;
	class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
	public int method_10148() { return dx; }
	public int method_10165() { return dz; }

	public enum class_2353 implements Iterable<class_2350> {
		field_11062;
		@Override public Iterator<class_2350> iterator() { return List.of(NORTH, EAST, SOUTH, WEST).iterator(); }
	}
}
