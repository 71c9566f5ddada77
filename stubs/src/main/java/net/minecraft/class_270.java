// Stand-in for Minecraft 1.20.1 (AbstractTeam), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public abstract class class_270 {
	public enum class_271 {
		ALWAYS, field_1435
	}
}
