// Stand-in for Minecraft 1.20.1 (MathHelper), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3532 {
	/**
	 * Exact here; Minecraft's uses a faster table-based approximation.
	 */
	public static double method_15349(double y, double x) { return Math.atan2(y, x); }
}
