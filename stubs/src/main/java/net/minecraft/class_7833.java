// Stand-in for Minecraft 1.20.1 (RotationAxis), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;

public class class_7833 {
	public static final class_7833 field_40716 = new class_7833();
	public Quaternionf rotationDegrees(float degrees) { return new Quaternionf().rotationY((float) Math.toRadians(degrees)); }
}
