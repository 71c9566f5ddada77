// Stand-in for Minecraft 1.20.1 (EntityPose), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public enum class_4050 {
	STANDING
}
