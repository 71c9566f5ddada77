// Stand-in for Minecraft 1.20.1 (MinecraftClient), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();
	public class_638 field_1687;
	public class_1657 field_1724;
	public final class_327 field_1772 = new class_327();

	public static class_310 method_1551() { return INSTANCE; }
	/** Client and server share one thread here: the task runs at once. */
	public void execute(Runnable task) { task.run(); }
}
