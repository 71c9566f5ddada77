// Stand-in for Minecraft 1.20.1 (Entity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1297 {
	private static int nextId = 1;
	/** The number the host's list shows. */
	public final int id = nextId++;
	protected final class_1299<?> type;
	protected class_1937 world;
	private UUID uuid = UUID.randomUUID();
	protected double x, y, z;
	private class_243 velocity = class_243.field_1353;
	private float yaw, pitch, headYaw;
	public boolean field_6037;
	private class_2561 customName;
	private boolean customNameVisible, silent, noGravity;
	protected boolean removed;
	protected class_1297 vehicle;
	protected final List<class_1297> passengers = new ArrayList<>();
	String teamName;

	public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

	public class_1299<?> method_5864() { return type; }
	public class_1937 method_37908() { return world; }
	public UUID method_5667() { return uuid; }
	public double method_23317() { return x; }
	public double method_23318() { return y; }
	public double method_23321() { return z; }
	public class_243 method_19538() { return new class_243(x, y, z); }
	public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }
	public class_1923 method_31476() { return new class_1923(method_24515()); }
	public int method_31477() { return method_24515().method_10263(); }
	public int method_31478() { return method_24515().method_10264(); }
	public int method_31479() { return method_24515().method_10260(); }
	public class_4050 method_18376() { return class_4050.STANDING; }
	public float method_18381(class_4050 pose) { return type.height * 0.85f; }
	public double method_23320() { return y + method_18381(method_18376()); }
	public class_243 method_33571() { return new class_243(x, method_23320(), z); }
	public class_238 getBoundingBox() { return new class_238(x - type.width / 2, y, z - type.width / 2, x + type.width / 2, y + type.height, z + type.width / 2); }

	public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); }
	public void method_5808(double x, double y, double z, float yaw, float pitch) { method_5814(x, y, z); this.yaw = yaw; this.pitch = pitch; }
	public float method_36454() { return yaw; }
	public float method_36455() { return pitch; }
	public void method_36456(float yaw) { this.yaw = yaw; }
	public void method_36457(float pitch) { this.pitch = pitch; }
	public void method_5847(float headYaw) { this.headYaw = headYaw; }
	public void method_18799(class_243 velocity) { this.velocity = velocity; }

	public class_2561 method_5797() { return customName; }
	public void method_5665(class_2561 name) { customName = name; }
	public void method_5880(boolean visible) { customNameVisible = visible; }
	public void method_5803(boolean silent) { this.silent = silent; }
	public boolean isSilent() { return silent; }
	public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
	public boolean hasNoGravity() { return noGravity; }
	public String getTeamName() { return teamName; }
	/**
	 * Plays nothing here; Minecraft plays the sound unless the entity is silent.
	 */
	public void method_5783(class_3414 sound, float volume, float pitch) { }

	public boolean method_5805() { return !removed; }
	public boolean isRemoved() { return removed; }
	public void method_31472() { removed = true; }
	public void method_5768() { method_31472(); }
	public boolean method_5643(class_1282 source, float amount) { return false; }
	public class_8109 method_48923() { return class_8109.INSTANCE; }

	/**
	 * Always succeeds here, with no checks and without leaving a former vehicle; Minecraft's
	 * version can refuse and return false.
	 */
	public boolean method_5873(class_1297 entity, boolean force) {
		vehicle = entity;
		entity.passengers.add(this);
		return true;
	}
	public class_1297 getVehicle() { return vehicle; }

	/** One game tick: riders follow their vehicle; what falls far below the world leaves it. */
	public void tick() {
		if (vehicle != null) {
			if (vehicle.removed) vehicle = null;
			else method_5814(vehicle.x, vehicle.y + vehicle.type.height, vehicle.z);
		}
		if (y < world.method_31607() - 64) tickInVoid();
	}
	protected void tickInVoid() { method_31472(); }

	/**
	 * Position and rotation go under X, Y, Z, Yaw and Pitch here, and the name as plain text;
	 * Minecraft writes Pos and Rotation lists and the name as JSON.
	 */
	public class_2487 method_5647(class_2487 nbt) {
		nbt.method_10582("id", String.valueOf(class_7923.field_41177.method_10221(type)));
		nbt.method_25927("UUID", uuid);
		nbt.putDouble("X", x);
		nbt.putDouble("Y", y);
		nbt.putDouble("Z", z);
		nbt.putFloat("Yaw", yaw);
		nbt.putFloat("Pitch", pitch);
		if (customName != null) nbt.method_10582("CustomName", customName.getString());
		nbt.method_10556("CustomNameVisible", customNameVisible);
		nbt.method_10556("Silent", silent);
		nbt.method_10556("NoGravity", noGravity);
		if (teamName != null) nbt.method_10582("Team", teamName);
		return nbt;
	}
	public void method_5651(class_2487 nbt) {
		if (nbt.method_10573("UUID", 11)) uuid = nbt.method_25926("UUID");
		method_5814(nbt.getDouble("X"), nbt.getDouble("Y"), nbt.getDouble("Z"));
		yaw = nbt.getFloat("Yaw");
		pitch = nbt.getFloat("Pitch");
		customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
		customNameVisible = nbt.method_10577("CustomNameVisible");
		silent = nbt.method_10577("Silent");
		noGravity = nbt.method_10577("NoGravity");
		if (nbt.method_10545("Team") && class_3218.SCOREBOARD.method_1153(nbt.method_10558("Team")) != null) teamName = nbt.method_10558("Team");
	}
}
