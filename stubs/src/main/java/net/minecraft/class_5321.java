// Stand-in for Minecraft 1.20.1 (RegistryKey), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5321<T> {
	private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
	private final class_2960 registry, value;
	private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

	/**
	 * Takes the registry's identifier, where Minecraft's RegistryKey.of takes the registry's own
	 * key.
	 */
	@SuppressWarnings("unchecked")
	public static <T> class_5321<T> of(class_2960 registry, class_2960 value) {
		return (class_5321<T>) KEYS.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
	}
	public class_2960 method_29177() { return value; }
	@Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
