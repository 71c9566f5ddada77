// Stand-in for Minecraft 1.20.1 (DustParticleEffect), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
	private final Vector3f color;
	/**
	 * Scale ignored, unlike Minecraft.
	 */
	public class_2390(Vector3f color, float scale) { this.color = color; }
	/** "red_dust" and "green_dust" for the pure colours, else "dust". */
	@Override public String toString() {
		if (color.x == 1 && color.y == 0 && color.z == 0) return "red_dust";
		if (color.x == 0 && color.y == 1 && color.z == 0) return "green_dust";
		return "dust";
	}
}
