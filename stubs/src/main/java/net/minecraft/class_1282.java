// Stand-in for Minecraft 1.20.1 (DamageSource), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1282 {
	public final String name;
	private final boolean bypassesResistance;
	class_1282(String name, boolean bypassesResistance) { this.name = name; this.bypassesResistance = bypassesResistance; }
	public boolean bypassesResistance() { return bypassesResistance; }
}
