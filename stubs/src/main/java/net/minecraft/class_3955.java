// Stand-in for Minecraft 1.20.1 (CraftingRecipe), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3955 extends class_1860 {
	public class_3955(String output, int count, String... inputs) { super(output, count, inputs); }
}
