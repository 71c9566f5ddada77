// Stand-in for Minecraft 1.20.1 (ActionResult), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public enum class_1269 {
	field_5812, field_5811, field_5814
}
