// Stand-in for Minecraft 1.20.1 (ParticleTypes), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2398 {
	public static final class_2400 field_11205 = new class_2400("crit");
	public static final class_2400 field_11207 = new class_2400("happy_villager");
	public static final class_2400 field_11248 = new class_2400("firework");
	public static final class_2400 field_38908 = new class_2400("sonic_boom");
}
