// Stand-in for Minecraft 1.20.1 (DamageSources), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_8109 {
	static final class_8109 INSTANCE = new class_8109();
	private final class_1282 cactus = new class_1282("cactus", false), magic = new class_1282("magic", false),
			generic = new class_1282("generic", false), outOfWorld = new class_1282("outOfWorld", true);
	public class_1282 method_48826() { return cactus; }
	public class_1282 method_48831() { return magic; }
	public class_1282 generic() { return generic; }
	public class_1282 outOfWorld() { return outOfWorld; }
}
