// Stand-in for Minecraft 1.20.1 (BossBar), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1259 {
	protected class_2561 name;
	protected float percent = 1;
	protected boolean visible = true;

	/**
	 * Color and style are ignored here; Minecraft's bar keeps both.
	 */
	public class_1259(class_2561 name, class_1260 color, class_1261 style) { this.name = name; }
	public void method_5413(class_2561 name) { this.name = name; }
	public void method_5408(float percent) { this.percent = percent; }
	public class_2561 getName() { return name; }
	public float getPercent() { return percent; }
	public boolean isVisible() { return visible; }

	public enum class_1260 {
		field_5784
	}
	public enum class_1261 {
		field_5795
	}
}
