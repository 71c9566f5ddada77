// Stand-in for Minecraft 1.20.1 (Difficulty), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public enum class_1267 {
	PEACEFUL, EASY, NORMAL, HARD;
	public int method_5461() { return ordinal(); }
}
