// Stand-in for Minecraft 1.20.1 (SmeltingRecipe), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3861 extends class_1860 {
	public class_3861(String output, String input) { super(output, 1, input); }
}
