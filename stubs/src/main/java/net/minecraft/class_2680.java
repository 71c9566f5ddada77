// Stand-in for Minecraft 1.20.1 (BlockState), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2680 {
	private final class_2248 block;
	class_2680(class_2248 block) { this.block = block; }
	public class_2248 method_26204() { return block; }
	public boolean method_26215() { return block == class_2246.AIR; }
	public boolean method_27852(class_2248 b) { return block == b; }
	public class_265 method_26220(class_1922 world, class_2338 pos) { return block.solid ? class_265.FULL : class_265.EMPTY; }
	@Override public String toString() { return block.toString(); }
}
