// Stand-in for Minecraft 1.20.1 (BlockHitResult), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3965 extends class_239 {
	public final class_2338 pos;
	public class_3965(class_240 type, class_2338 pos) { super(type); this.pos = pos; }
}
