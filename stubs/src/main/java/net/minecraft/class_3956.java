// Stand-in for Minecraft 1.20.1 (RecipeType), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3956<T extends class_1860> {
	public static final class_3956<class_3955> field_17545 = new class_3956<>();
	public static final class_3956<class_3861> field_17546 = new class_3956<>();
}
