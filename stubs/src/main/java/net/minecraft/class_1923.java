// Stand-in for Minecraft 1.20.1 (ChunkPos), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1923 {
	public final int field_9181, field_9180;
	public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }
	public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }
	public int method_8326() { return field_9181 << 4; }
	public int method_8328() { return field_9180 << 4; }
	public int method_8327() { return (field_9181 << 4) + 15; }
	public int method_8329() { return (field_9180 << 4) + 15; }
	public int method_33940() { return (field_9181 << 4) + 8; }
	public int method_33942() { return (field_9180 << 4) + 8; }
	public class_2338 method_35231(int x, int y, int z) { return new class_2338(method_8326() + x, y, method_8328() + z); }
	@Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
	/**
	 * The hash differs from Minecraft's, which mixes both coordinates with multiplier and offset
	 * constants.
	 */
	@Override public int hashCode() { return field_9181 * 31 + field_9180; }
	@Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
