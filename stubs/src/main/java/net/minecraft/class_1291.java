// Stand-in for Minecraft 1.20.1 (StatusEffect), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1291 {
	public final String id;
	public class_1291(String id) { this.id = id; }
	@Override public String toString() { return "minecraft:" + id; }
}
