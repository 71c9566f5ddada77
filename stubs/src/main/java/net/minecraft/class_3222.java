// Stand-in for Minecraft 1.20.1 (ServerPlayerEntity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_3222 extends class_1657 {
	public class_3222(class_1299<? extends class_3222> type, class_1937 world) { super(type, world); }

	/**
	 * Only moves the entity here; Minecraft also updates the client.
	 */
	public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
		if (target != world) {
			world.entities.remove(this);
			world = target;
			target.entities.add(this);
		}
		method_5808(x, y, z, yaw, pitch);
	}
}
