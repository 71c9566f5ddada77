// Stand-in for Minecraft 1.20.1 (Heightmap), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2902 {
	public enum class_2903 {
		field_13197
	}
}
