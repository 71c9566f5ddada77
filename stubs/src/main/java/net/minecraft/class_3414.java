// Stand-in for Minecraft 1.20.1 (SoundEvent), written for Zone Defender's host; not Minecraft's code. Sounds make no output.
package net.minecraft;

public class class_3414 {
	public final String id;
	public class_3414(String id) { this.id = id; }
}
