// Stand-in for Minecraft 1.20.1 (Identifier), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
	private final String namespace, path;
	private class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }
	public static class_2960 method_43902(String namespace, String path) { return new class_2960(namespace, path); }
	public static class_2960 method_12829(String id) {
		if (id == null) return null;
		int i = id.indexOf(':');
		String ns = i < 0 ? "minecraft" : id.substring(0, i), path = id.substring(i + 1);
		return ns.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9/._-]+") ? new class_2960(ns, path) : null;
	}
	public String method_12836() { return namespace; }
	public String method_12832() { return path; }
	@Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
	@Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }
	@Override public String toString() { return namespace + ":" + path; }
	/**
	 * Orders by the joined text, while Minecraft compares paths first and namespaces only on a
	 * tie.
	 */
	@Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
