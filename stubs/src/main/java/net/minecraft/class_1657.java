// Stand-in for Minecraft 1.20.1 (PlayerEntity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1657 extends class_1309 {
	private final class_1661 inventory = new class_1661();
	private boolean creative;

	public class_1657(class_1299<? extends class_1657> type, class_1937 world) { super(type, world); }

	public class_1661 method_31548() { return inventory; }
	public boolean method_7337() { return creative; }
	public void setCreative(boolean creative) { this.creative = creative; }
	/** Puts the stack into the inventory; what does not fit is dropped at the player's feet. */
	public boolean method_7270(class_1799 stack) {
		if (inventory.insertStack(stack)) return true;
		world.method_8649(new class_1542(world, x, y, z, stack));
		return false;
	}
	public void method_7353(class_2561 message, boolean overlay) { System.out.println("message: " + message.getString()); }
	public class_1799 getMainHandStack() { return inventory.method_5438(inventory.selectedSlot); }
	/**
	 * Blocks all damage in creative; Minecraft still lets void damage through.
	 */
	@Override public boolean method_5643(class_1282 source, float amount) { return !creative && super.method_5643(source, amount); }
}
