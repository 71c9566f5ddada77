// Stand-in for Minecraft 1.20.1 (EntityNavigation), written for Zone Defender's host; not Minecraft's code.
// A straight-line path that ends the given distance short of the target, walked along the surface (or through the air by flyers);
// a target farther than the search range gets a partial path, as far as the range goes, that does not reach it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1408 {
	private static final double BASE_SPEED = 0.25, RANGE = 48;
	private final class_1308 mob;
	private class_11 path;
	private double speed;

	public class_1408(class_1308 mob) { this.mob = mob; }

	public class_11 method_6349(class_1297 target, int distance) {
		if (target == null) return null;
		class_243 from = mob.method_19538(), at = target.method_19538();
		double full = Math.sqrt(from.method_1025(at)), length = Math.min(Math.max(0, full - distance), RANGE), f = full == 0 ? 0 : length / full;
		class_243 to = new class_243(from.field_1352 + (at.field_1352 - from.field_1352) * f, from.field_1351 + (at.field_1351 - from.field_1351) * f, from.field_1350 + (at.field_1350 - from.field_1350) * f);
		int steps = Math.max(1, (int) Math.ceil(length));
		List<class_9> nodes = new ArrayList<>();
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			nodes.add(new class_9(from.field_1352 + (to.field_1352 - from.field_1352) * t, from.field_1351 + (to.field_1351 - from.field_1351) * t, from.field_1350 + (to.field_1350 - from.field_1350) * t));
		}
		return new class_11(nodes, full - distance <= RANGE);
	}
	public boolean method_6334(class_11 path, double speed) {
		this.path = path;
		this.speed = speed;
		return path != null;
	}
	public void method_6340() { path = null; }
	public boolean isIdle() { return path == null; }

	void tick() {
		if (path == null) return;
		class_1297 mover = mob.vehicle != null ? mob.vehicle : mob;
		double step = BASE_SPEED * speed;
		class_1293 slow = mob.getStatusEffect(class_1294.field_5909), fast = mob.getStatusEffect(class_1294.field_5904);
		if (slow != null) step *= Math.max(0, 1 - 0.15 * (slow.getAmplifier() + 1));
		if (fast != null) step *= 1 + 0.2 * (fast.getAmplifier() + 1);
		class_243 end = path.method_45().method_35496();
		double dx = end.field_1352 - mover.x, dy = end.field_1351 - mover.y, dz = end.field_1350 - mover.z;
		boolean flying = mover.type.flying;
		double dist = Math.sqrt(dx * dx + dz * dz + (flying ? dy * dy : 0));
		if (dist <= step) {
			mover.method_5814(end.field_1352, flying ? end.field_1351 : mover.y, end.field_1350);
			path = null;
		} else {
			mover.method_5814(mover.x + dx / dist * step, mover.y + (flying ? dy / dist * step : 0), mover.z + dz / dist * step);
		}
		// Snaps to the column's top at any height, so walls are climbed; Minecraft's mobs step up
		// only low ledges.
		if (!flying) mover.y = mover.world.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(mover.x), (int) Math.floor(mover.z));
		mover.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
	}
}
