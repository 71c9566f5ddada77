// Stand-in for Minecraft 1.20.1 (RenderSystem), written for Zone Defender's host; not Minecraft's code. Nothing is drawn to a screen.
package com.mojang.blaze3d.systems;

public class RenderSystem {
	public static void enableBlend() { }
	public static void disableBlend() { }
}
