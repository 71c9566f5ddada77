// Stand-in for Minecraft 1.20.1 (EntityAttribute), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1320 {
	public final String id;
	public class_1320(String id) { this.id = id; }
}
