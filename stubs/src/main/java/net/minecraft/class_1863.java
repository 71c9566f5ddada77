// Stand-in for Minecraft 1.20.1 (RecipeManager), written for Zone Defender's host; not Minecraft's code.
// A few crafting and smelting recipes: enough that a pickaxe and an ingot can be made.
package net.minecraft;

import java.util.List;

public class class_1863 {
	private final List<class_3955> crafting = List.of(
			new class_3955("oak_planks", 4, "oak_log"),
			new class_3955("stick", 4, "oak_planks", "oak_planks"),
			new class_3955("crafting_table", 1, "oak_planks", "oak_planks", "oak_planks", "oak_planks"),
			new class_3955("wooden_pickaxe", 1, "oak_planks", "oak_planks", "oak_planks", "stick", "stick"),
			new class_3955("stone_pickaxe", 1, "cobblestone", "cobblestone", "cobblestone", "stick", "stick"),
			new class_3955("iron_pickaxe", 1, "iron_ingot", "iron_ingot", "iron_ingot", "stick", "stick"),
			new class_3955("furnace", 1, "cobblestone", "cobblestone", "cobblestone", "cobblestone", "cobblestone", "cobblestone", "cobblestone", "cobblestone"),
			new class_3955("torch", 4, "coal", "stick"));
	private final List<class_3861> smelting = List.of(
			new class_3861("iron_ingot", "raw_iron"),
			new class_3861("stone", "cobblestone"));

	@SuppressWarnings("unchecked")
	public <T extends class_1860> List<T> method_30027(class_3956<T> type) {
		// Any type but crafting gets the smelting list; Minecraft keeps blasting and smoking
		// apart.
		return (List<T>) (type == class_3956.field_17545 ? crafting : smelting);
	}
}
