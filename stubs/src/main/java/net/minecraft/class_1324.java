// Stand-in for Minecraft 1.20.1 (EntityAttributeInstance), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
	private double base;
	private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();

	public void setBase(double base) { this.base = base; }
	public double getBase() { return base; }
	public boolean method_6196(class_1322 modifier) { return modifiers.containsKey(modifier.uuid); }
	public void method_26837(class_1322 modifier) {
		if (modifiers.putIfAbsent(modifier.uuid, modifier) != null) throw new IllegalArgumentException("Modifier is already applied");
	}
	public Collection<class_1322> getModifiers() { return modifiers.values(); }
	/** Base, plus the additions, times (1 + the base multipliers), times each total multiplier. */
	public double getValue() {
		// The result is not clamped to the attribute's range here, as Minecraft's is.
		double value = base, multiply = 1;
		for (class_1322 m : modifiers.values()) if (m.operation == class_1322.class_1323.field_6328) value += m.value;
		for (class_1322 m : modifiers.values()) if (m.operation == class_1322.class_1323.field_6330) multiply += m.value;
		value *= multiply;
		for (class_1322 m : modifiers.values()) if (m.operation == class_1322.class_1323.field_6331) value *= 1 + m.value;
		return value;
	}
}
