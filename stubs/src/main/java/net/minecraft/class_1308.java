// Stand-in for Minecraft 1.20.1 (MobEntity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1308 extends class_1309 {
	private final class_1408 navigation = new class_1408(this);
	private class_1309 target;
	private boolean aiDisabled, persistent;

	public class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

	public class_1408 method_5942() { return navigation; }
	public class_1309 method_5968() { return target; }
	public void method_5980(class_1309 target) { this.target = target; }
	public void method_5977(boolean disabled) { aiDisabled = disabled; }
	public boolean isAiDisabled() { return aiDisabled; }
	public void method_5971() { persistent = true; }
	public boolean isPersistent() { return persistent; }
	public void method_5946(class_1304 slot, float chance) { dropChances.put(slot, chance); }
	public void method_25939(class_1304 slot) { dropChances.put(slot, 2.0f); }
	/**
	 * Snaps yaw straight at the target and ignores both limits and pitch; Minecraft turns at most
	 * maxYaw and maxPitch and sets pitch too.
	 */
	public void method_5951(class_1297 target, float maxYaw, float maxPitch) {
		method_36456((float) Math.toDegrees(Math.atan2(target.z - z, target.x - x)) - 90f);
	}

	@Override public void tick() {
		super.tick();
		if (!aiDisabled && method_5805()) navigation.tick();
	}

	@Override public class_2487 method_5647(class_2487 nbt) {
		super.method_5647(nbt);
		nbt.method_10556("NoAI", aiDisabled);
		nbt.method_10556("PersistenceRequired", persistent);
		return nbt;
	}
	@Override public void method_5651(class_2487 nbt) {
		super.method_5651(nbt);
		aiDisabled = nbt.method_10577("NoAI");
		persistent = nbt.method_10577("PersistenceRequired");
	}
}
