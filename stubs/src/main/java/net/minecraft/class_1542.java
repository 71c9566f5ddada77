// Stand-in for Minecraft 1.20.1 (ItemEntity), written for Zone Defender's host; not Minecraft's code.
// It falls to the ground, and a player standing by picks it up.
package net.minecraft;

public class class_1542 extends class_1297 {
	private class_1799 stack = class_1799.field_8037;
	public int pickupDelay;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }
	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		this(class_1299.ITEM, world);
		method_5814(x, y, z);
		this.stack = stack;
	}
	public class_1799 method_6983() { return stack; }

	/**
	 * Falls a fixed half block per tick and never despawns or merges; Minecraft's item ages out
	 * after five minutes and merges nearby stacks.
	 */
	@Override public void tick() {
		super.tick();
		if (stack.method_7960()) { method_31472(); return; }
		int ground = world.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(x), (int) Math.floor(z));
		if (y > ground) y = Math.max(ground, y - 0.5);
		if (pickupDelay > 0) { pickupDelay--; return; }
		class_238 reach = getBoundingBox().method_1014(1);
		for (class_1657 player : world.method_18456()) {
			if (player.method_5805() && player.getBoundingBox().intersects(reach)) {
				player.method_31548().insertStack(stack);
				if (stack.method_7960()) { method_31472(); return; }
			}
		}
	}

	@Override public class_2487 method_5647(class_2487 nbt) {
		super.method_5647(nbt);
		nbt.method_10582("Item", String.valueOf(stack.method_7909()));
		nbt.method_10569("Count", stack.method_7947());
		nbt.method_10569("Damage", stack.getDamage());
		return nbt;
	}
	@Override public void method_5651(class_2487 nbt) {
		super.method_5651(nbt);
		stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(nbt.method_10558("Item"))), nbt.method_10550("Count"));
		stack.setDamage(nbt.method_10550("Damage"));
	}
}
