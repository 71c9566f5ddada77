// Stand-in for Minecraft 1.20.1 (Item), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1792 implements class_1935 {
	private final int maxCount, maxDamage;
	private final class_1814 rarity;

	public class_1792(class_1793 settings) {
		maxCount = settings.maxCount;
		maxDamage = settings.maxDamage;
		rarity = settings.rarity;
	}

	@Override public class_1792 method_8389() { return this; }
	public int getMaxCount() { return maxCount; }
	public int getMaxDamage() { return maxDamage; }
	public class_1814 getRarity() { return rarity; }

	public class_2561 method_7848() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832());
	}
	public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }
	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) { return class_1269.field_5811; }
	@Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

	public static class class_1793 {
		int maxCount = 64, maxDamage;
		class_1814 rarity = class_1814.field_8906;
		public class_1793 method_7889(int count) { maxCount = count; return this; }
		public class_1793 method_7895(int damage) { maxDamage = damage; maxCount = 1; return this; }
		public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
	}
}
