// Stand-in for Minecraft 1.20.1 (MutableText), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_5250 implements class_2561 {
	private final String literal, key;
	private final Object[] args;
	private class_2583 style = class_2583.field_24360;

	class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

	public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
	public class_2583 getStyle() { return style; }

	@Override public String getString() {
		if (literal != null) return literal;
		String format = TRANSLATIONS.getOrDefault(key, key);
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
		try {
			// Uses full Java formatting, where Minecraft substitutes only %s and %n$s
			// placeholders.
			return String.format(format, values);
		} catch (java.util.IllegalFormatException e) {
			return format;
		}
	}
	@Override public String toString() { return getString(); }
}
