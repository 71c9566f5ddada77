// Stand-in for Minecraft 1.20.1 (Registry), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
	private final Map<class_2960, T> byId = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new IdentityHashMap<>();
	private final class_2960 defaultId;

	public class_2378(String defaultId) { this.defaultId = defaultId == null ? null : class_2960.method_12829(defaultId); }

	/**
	 * Never frozen here; Minecraft's registries refuse entries after freezing.
	 */
	public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
		registry.byId.put(id, entry);
		registry.ids.put(entry, id);
		return entry;
	}
	/** The entry under the id, or the registry's default (air, pig) for an unknown one. */
	public T method_10223(class_2960 id) {
		T t = id == null ? null : byId.get(id);
		return t != null || defaultId == null ? t : byId.get(defaultId);
	}
	public class_2960 method_10221(T entry) { return ids.getOrDefault(entry, defaultId); }
	public boolean containsId(class_2960 id) { return byId.containsKey(id); }
	public Collection<T> values() { return byId.values(); }
}
