// Stand-in for Minecraft 1.20.1 (ClientWorld), written for Zone Defender's host; not Minecraft's code. The client's view of the world the player is in.
package net.minecraft;

public class class_638 {
	private final class_5321<class_1937> key;
	public class_638(class_5321<class_1937> key) { this.key = key; }
	public class_5321<class_1937> method_27983() { return key; }
}
