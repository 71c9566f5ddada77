// Stand-in for Minecraft 1.20.1 (Registries), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_7923 {
	public static final class_2378<class_1792> field_41178 = new class_2378<>("minecraft:air");
	public static final class_2378<class_1299<?>> field_41177 = new class_2378<>("minecraft:pig");
	public static final class_2378<class_1761> field_44687 = new class_2378<>(null);
	static {
		class_1802.field_8162.getClass();
		class_1299.field_6093.getClass();
	}
}
