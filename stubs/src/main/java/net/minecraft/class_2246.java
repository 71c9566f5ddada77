// Stand-in for Minecraft 1.20.1 (Blocks), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2246 {
	public static final class_2248 AIR = new class_2248("air", false, null, -1);
	public static final class_2248 field_9987 = new class_2248("bedrock", true, null, -1);
	public static final class_2248 field_10382 = new class_2248("water", false, null, -1);
	public static final class_2248 field_10164 = new class_2248("lava", false, null, -1);
	public static final class_2248 field_10566 = new class_2248("dirt", true, "dirt", -1);
	public static final class_2248 GRASS_BLOCK = new class_2248("grass_block", true, "dirt", -1);
	public static final class_2248 STONE = new class_2248("stone", true, "cobblestone", 0);
	public static final class_2248 COAL_ORE = new class_2248("coal_ore", true, "coal", 0);
	public static final class_2248 IRON_ORE = new class_2248("iron_ore", true, "raw_iron", 1);
}
