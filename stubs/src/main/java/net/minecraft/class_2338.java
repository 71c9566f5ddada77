// Stand-in for Minecraft 1.20.1 (BlockPos), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2338 extends class_2382 {
	public class_2338(int x, int y, int z) { super(x, y, z); }
	public class_2338(class_2382 v) { super(v.x, v.y, v.z); }
	public static class_2338 ofFloored(double x, double y, double z) { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
	public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
	public class_2338 method_10084() { return new class_2338(x, y + 1, z); }
}
