// Stand-in for Minecraft 1.20.1 (Team), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_268 extends class_270 {
	public final String name;
	private boolean friendlyFire = true;
	private class_271 collisionRule = class_271.ALWAYS;
	class_268(String name) { this.name = name; }
	public void method_1135(boolean allowed) { friendlyFire = allowed; }
	public void method_1145(class_271 rule) { collisionRule = rule; }
}
