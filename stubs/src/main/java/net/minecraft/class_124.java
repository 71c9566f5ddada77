// Stand-in for Minecraft 1.20.1 (Formatting), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public enum class_124 {
	field_1060
}
