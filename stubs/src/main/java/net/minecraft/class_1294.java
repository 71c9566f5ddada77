// Stand-in for Minecraft 1.20.1 (StatusEffects), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

/**
 * Only seven effects, unregistered, unlike Minecraft's full registered set.
 */
public class class_1294 {
	public static final class_1291 field_5904 = new class_1291("speed");
	public static final class_1291 field_5909 = new class_1291("slowness");
	public static final class_1291 field_5910 = new class_1291("strength");
	public static final class_1291 field_5913 = new class_1291("jump_boost");
	public static final class_1291 field_5907 = new class_1291("resistance");
	public static final class_1291 field_5918 = new class_1291("fire_resistance");
	public static final class_1291 field_5912 = new class_1291("glowing");
}
