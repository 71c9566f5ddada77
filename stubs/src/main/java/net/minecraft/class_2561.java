// Stand-in for Minecraft 1.20.1 (Text), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_2561 {
	/** Translations the host loads from the mods' lang files; other keys print as the key. */
	Map<String, String> TRANSLATIONS = new HashMap<>();

	String getString();

	static class_2561 method_30163(String text) { return method_43470(text); }
	static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }
	static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }
	static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
}
