// Stand-in for Minecraft 1.20.1 (PlayerInventory), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1661 {
	private final class_1799[] slots = new class_1799[41];
	public int selectedSlot;
	public class_1661() { java.util.Arrays.fill(slots, class_1799.field_8037); }
	public int method_5439() { return slots.length; }
	public class_1799 method_5438(int i) { return slots[i]; }
	public void setStack(int i, class_1799 stack) { slots[i] = stack; }
	/** Puts the stack into matching stacks, then empty slots; what does not fit stays in it. */
	public boolean insertStack(class_1799 stack) {
		// Fills by index; Minecraft first tops up the selected slot, then the offhand.
		for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
			for (int i = 0; i < 36 && !stack.method_7960(); i++) {
				class_1799 s = slots[i];
				int max = stack.method_7909().getMaxCount();
				if (pass == 0 && !s.method_7960() && s.method_7909() == stack.method_7909() && s.method_7947() < max && s.getDamage() == 0 && stack.getDamage() == 0) {
					int n = Math.min(max - s.method_7947(), stack.method_7947());
					s.setCount(s.method_7947() + n);
					stack.method_7934(n);
				} else if (pass == 1 && s.method_7960()) {
					int n = Math.min(max, stack.method_7947());
					class_1799 put = stack.copy();
					put.setCount(n);
					slots[i] = put;
					stack.method_7934(n);
				}
			}
		}
		return stack.method_7960();
	}
}
