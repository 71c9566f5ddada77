// Stand-in for Minecraft 1.20.1 (SoundCategory), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public enum class_3419 {
	/**
	 * Four categories here; Minecraft has ten.
	 */
	field_15248, field_15250, field_15251, field_15256
}
