// Stand-in for Minecraft 1.20.1 (VoxelShape), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_265 {
	static final class_265 EMPTY = new class_265(), FULL = new class_265();
	public boolean method_1110() { return this == EMPTY; }
}
