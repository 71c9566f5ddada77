// Stand-in for Minecraft 1.20.1 (DynamicRegistryManager), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_5455 {
	static final class_5455 INSTANCE = new class_5455();
}
