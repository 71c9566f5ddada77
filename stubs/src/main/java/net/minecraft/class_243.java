// Stand-in for Minecraft 1.20.1 (Vec3d), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_243 {
	public static final class_243 field_1353 = new class_243(0, 0, 0);
	public final double field_1352, field_1351, field_1350;
	public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }
	public double method_10216() { return field_1352; }
	public double method_10214() { return field_1351; }
	public double method_10215() { return field_1350; }
	public double method_1025(class_243 o) {
		double dx = o.field_1352 - field_1352, dy = o.field_1351 - field_1351, dz = o.field_1350 - field_1350;
		return dx * dx + dy * dy + dz * dz;
	}
	/**
	 * Prints two decimals, unlike Minecraft's Vec3d, which prints each coordinate in full.
	 */
	@Override public String toString() { return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", field_1352, field_1351, field_1350); }
}
