// Stand-in for Minecraft 1.20.1 (EntityAttributeModifier), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.UUID;

public class class_1322 {
	public final UUID uuid;
	public final String name;
	public final double value;
	public final class_1323 operation;

	public class_1322(String name, double value, class_1323 operation) { this(UUID.randomUUID(), name, value, operation); }
	public class_1322(UUID uuid, String name, double value, class_1323 operation) { this.uuid = uuid; this.name = name; this.value = value; this.operation = operation; }

	public enum class_1323 {
		field_6328, field_6330, field_6331
	}
}
