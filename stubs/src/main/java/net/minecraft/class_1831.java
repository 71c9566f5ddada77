// Stand-in for Minecraft 1.20.1 (ToolItem), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1831 extends class_1792 {
	/** Mining level of a pickaxe (wood 0 ... netherite 4), -1 for other tools. */
	public final int pickaxeLevel;
	public class_1831(class_1793 settings, int pickaxeLevel) { super(settings); this.pickaxeLevel = pickaxeLevel; }
}
