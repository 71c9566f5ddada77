// Stand-in for Minecraft 1.20.1 (AttributeContainer), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
	private final Map<class_1320, class_1324> instances = new LinkedHashMap<>();
	/**
	 * Holds only max health, unlike Minecraft's per-entity-type attribute set.
	 */
	public class_5131() { instances.put(class_5134.field_23716, new class_1324()); }
	public class_1324 get(class_1320 attribute) { return instances.get(attribute); }

	/**
	 * One compound, where Minecraft returns a list with each attribute's name.
	 */
	class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		class_1324 health = get(class_5134.field_23716);
		nbt.putDouble("Base", health.getBase());
		class_2499 list = new class_2499();
		for (class_1322 m : health.getModifiers()) {
			class_2487 e = new class_2487();
			e.method_25927("UUID", m.uuid);
			e.method_10582("Name", m.name);
			e.putDouble("Amount", m.value);
			e.method_10569("Operation", m.operation.ordinal());
			list.add(e);
		}
		nbt.method_10566("Modifiers", list);
		return nbt;
	}
	void fromNbt(class_2487 nbt) {
		class_1324 health = new class_1324();
		health.setBase(nbt.getDouble("Base"));
		class_2499 list = nbt.method_10554("Modifiers", 10);
		for (int i = 0; i < list.size(); i++) {
			class_2487 e = list.method_10602(i);
			health.method_26837(new class_1322(e.method_25926("UUID"), e.method_10558("Name"), e.getDouble("Amount"), class_1322.class_1323.values()[e.method_10550("Operation")]));
		}
		instances.put(class_5134.field_23716, health);
	}
}
