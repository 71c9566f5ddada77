// Stand-in for Minecraft 1.20.1 (Items), written for Zone Defender's host; not Minecraft's code.
// The items the mod names, the blocks' drops, what the recipes make, and a few rewards.
package net.minecraft;

public class class_1802 {
	public static final class_1792 field_8162 = item("air");
	public static final class_1792 field_8831 = item("dirt");
	public static final class_1792 field_17535 = item("oak_sapling");
	/**
	 * The bow is built as a tool item in this stub; in Minecraft it is a ranged weapon, not a tool
	 * item.
	 */
	public static final class_1792 field_8102 = tool("bow", 384, -1);
	public static final class_1792 field_8647 = tool("wooden_pickaxe", 59, 0);
	public static final class_1792 field_8387 = tool("stone_pickaxe", 131, 1);
	public static final class_1792 field_8403 = tool("iron_pickaxe", 250, 2);
	public static final class_1792 field_8377 = tool("diamond_pickaxe", 1561, 3);
	public static final class_1792 field_22024 = tool("netherite_pickaxe", 2031, 4);
	public static final class_1792 field_8091 = tool("wooden_sword", 59, -1);
	public static final class_1792 field_8406 = tool("wooden_axe", 59, -1);
	public static final class_1792 field_8876 = tool("wooden_shovel", 59, -1);
	public static final class_1792 field_8167 = tool("wooden_hoe", 59, -1);
	public static final class_1792 field_8528 = tool("stone_sword", 131, -1);
	public static final class_1792 field_8062 = tool("stone_axe", 131, -1);
	public static final class_1792 field_8776 = tool("stone_shovel", 131, -1);
	public static final class_1792 field_8431 = tool("stone_hoe", 131, -1);
	public static final class_1792 field_8371 = tool("iron_sword", 250, -1);
	public static final class_1792 field_8475 = tool("iron_axe", 250, -1);
	public static final class_1792 field_8699 = tool("iron_shovel", 250, -1);
	public static final class_1792 field_8609 = tool("iron_hoe", 250, -1);
	public static final class_1792 field_8845 = tool("golden_sword", 32, -1);
	public static final class_1792 field_8825 = tool("golden_axe", 32, -1);
	public static final class_1792 field_8322 = tool("golden_shovel", 32, -1);
	public static final class_1792 field_8303 = tool("golden_hoe", 32, -1);
	public static final class_1792 field_8802 = tool("diamond_sword", 1561, -1);
	public static final class_1792 field_8556 = tool("diamond_axe", 1561, -1);
	public static final class_1792 field_8250 = tool("diamond_shovel", 1561, -1);
	public static final class_1792 field_8527 = tool("diamond_hoe", 1561, -1);
	public static final class_1792 field_22022 = tool("netherite_sword", 2031, -1);
	public static final class_1792 field_22025 = tool("netherite_axe", 2031, -1);
	public static final class_1792 field_22023 = tool("netherite_shovel", 2031, -1);
	public static final class_1792 field_22026 = tool("netherite_hoe", 2031, -1);
	/**
	 * Each armor piece gets 100 durability and the tool class here; in Minecraft durability
	 * depends on material and slot, and armor has its own item class.
	 */
	public static final class_1792 field_8267 = tool("leather_helmet", 100, -1);
	public static final class_1792 field_8577 = tool("leather_chestplate", 100, -1);
	public static final class_1792 field_8570 = tool("leather_leggings", 100, -1);
	public static final class_1792 field_8370 = tool("leather_boots", 100, -1);
	public static final class_1792 field_8283 = tool("chainmail_helmet", 100, -1);
	public static final class_1792 field_8873 = tool("chainmail_chestplate", 100, -1);
	public static final class_1792 field_8218 = tool("chainmail_leggings", 100, -1);
	public static final class_1792 field_8313 = tool("chainmail_boots", 100, -1);
	public static final class_1792 field_8743 = tool("iron_helmet", 100, -1);
	public static final class_1792 field_8523 = tool("iron_chestplate", 100, -1);
	public static final class_1792 field_8396 = tool("iron_leggings", 100, -1);
	public static final class_1792 field_8660 = tool("iron_boots", 100, -1);
	public static final class_1792 field_8862 = tool("golden_helmet", 100, -1);
	public static final class_1792 field_8678 = tool("golden_chestplate", 100, -1);
	public static final class_1792 field_8416 = tool("golden_leggings", 100, -1);
	public static final class_1792 field_8753 = tool("golden_boots", 100, -1);
	public static final class_1792 field_8805 = tool("diamond_helmet", 100, -1);
	public static final class_1792 field_8058 = tool("diamond_chestplate", 100, -1);
	public static final class_1792 field_8348 = tool("diamond_leggings", 100, -1);
	public static final class_1792 field_8285 = tool("diamond_boots", 100, -1);
	public static final class_1792 field_22027 = tool("netherite_helmet", 100, -1);
	public static final class_1792 field_22028 = tool("netherite_chestplate", 100, -1);
	public static final class_1792 field_22029 = tool("netherite_leggings", 100, -1);
	public static final class_1792 field_22030 = tool("netherite_boots", 100, -1);
	/**
	 * These are plain items with default settings here, while Minecraft makes the blocks block
	 * items, bread and the golden apple food, and the golden apple rare.
	 */
	public static final class_1792 GRASS_BLOCK = item("grass_block"), STONE = item("stone"), COBBLESTONE = item("cobblestone"),
			BEDROCK = item("bedrock"), COAL_ORE = item("coal_ore"), IRON_ORE = item("iron_ore"), COAL = item("coal"),
			RAW_IRON = item("raw_iron"), IRON_INGOT = item("iron_ingot"), GOLD_INGOT = item("gold_ingot"), OAK_LOG = item("oak_log"),
			OAK_PLANKS = item("oak_planks"), STICK = item("stick"), CRAFTING_TABLE = item("crafting_table"), FURNACE = item("furnace"),
			TORCH = item("torch"), REDSTONE = item("redstone"), LAPIS_LAZULI = item("lapis_lazuli"), DIAMOND = item("diamond"),
			EMERALD = item("emerald"), BREAD = item("bread"), GOLDEN_APPLE = item("golden_apple");

	private static class_1792 item(String id) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_43902("minecraft", id), new class_1792(new class_1792.class_1793()));
	}
	private static class_1792 tool(String id, int durability, int pickaxeLevel) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_43902("minecraft", id), new class_1831(new class_1792.class_1793().method_7895(durability), pickaxeLevel));
	}
}
