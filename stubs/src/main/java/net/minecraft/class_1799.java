// Stand-in for Minecraft 1.20.1 (ItemStack), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.function.Consumer;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799(null, 0);
	private final class_1792 item;
	private int count, damage;

	public class_1799(class_1935 item) { this(item, 1); }
	public class_1799(class_1935 item, int count) { this.item = item == null ? null : item.method_8389(); this.count = count; }

	public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
	public int method_7947() { return method_7960() ? 0 : count; }
	public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
	public void method_7934(int amount) { count -= amount; }
	public void setCount(int count) { this.count = count; }
	public int getDamage() { return damage; }
	public void setDamage(int damage) { this.damage = damage; }
	/**
	 * Copying an empty stack gives a new object here, where Minecraft returns the shared empty
	 * stack.
	 */
	public class_1799 copy() {
		class_1799 c = new class_1799(item, count);
		c.damage = damage;
		return c;
	}
	public <T extends class_1309> void method_7956(int amount, T entity, Consumer<T> breakCallback) {
		// Unlike Minecraft, this stub rolls no Unbreaking chance and does not skip client worlds.
		if (method_7960() || item.getMaxDamage() <= 0 || entity instanceof class_1657 p && p.method_7337()) return;
		damage += amount;
		if (damage >= item.getMaxDamage()) {
			breakCallback.accept(entity);
			method_7934(1);
			damage = 0;
		}
	}
	@Override public String toString() {
		return method_7960() ? "empty" : item + " x" + count + (item.getMaxDamage() > 0 ? " (damage " + damage + "/" + item.getMaxDamage() + ")" : "");
	}
}
