// Stand-in for Minecraft 1.20.1 (Recipe), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public abstract class class_1860 {
	private final class_1799 output;
	private final class_2371<class_1856> ingredients = new class_2371<>();

	/** inputs: item ids, one per ingredient slot. */
	protected class_1860(String output, int count, String... inputs) {
		this.output = new class_1799(item(output), count);
		for (String input : inputs) ingredients.add(new class_1856(new class_1799(item(input))));
	}
	private static class_1792 item(String id) { return class_7923.field_41178.method_10223(class_2960.method_12829(id)); }
	public class_1799 method_8110(class_5455 registries) { return output.copy(); }
	public class_2371<class_1856> method_8117() { return ingredients; }
}
