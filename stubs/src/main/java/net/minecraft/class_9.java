// Stand-in for Minecraft 1.20.1 (PathNode), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_9 {
	private final class_243 pos;
	public class_9(double x, double y, double z) { pos = new class_243(x, y, z); }
	public class_243 method_35496() { return pos; }
}
