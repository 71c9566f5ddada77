// Stand-in for Minecraft 1.20.1 (TextRenderer), written for Zone Defender's host; not Minecraft's code.
// It prints each text it draws, with the world position it is drawn at.
package net.minecraft;

import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
	/** The camera of the frame being drawn: matrices are relative to it. */
	public class_243 camera = class_243.field_1353;

	/**
	 * Six units per character here; Minecraft adds up each glyph's own width.
	 */
	public int method_1727(String text) { return text.length() * 6; }

	public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
		Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
		System.out.println(String.format(Locale.ROOT, "text \"%s\" at (%.1f, %.1f, %.1f)", text, at.x + camera.field_1352, at.y + camera.field_1351, at.z + camera.field_1350));
		return method_1727(text);
	}

	public enum class_6415 {
		NORMAL, field_33993
	}
}
