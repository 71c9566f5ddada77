// Stand-in for Minecraft 1.20.1 (DefaultParticleType), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2400 implements class_2394 {
	private final String id;
	class_2400(String id) { this.id = id; }
	@Override public String toString() { return id; }
}
