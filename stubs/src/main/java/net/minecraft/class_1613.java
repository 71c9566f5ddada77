// Stand-in for Minecraft 1.20.1 (SkeletonEntity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1613 extends class_1308 {
	public class_1613(class_1299<? extends class_1613> type, class_1937 world) { super(type, world); }
}
