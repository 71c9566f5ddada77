// Stand-in for Minecraft 1.20.1 (LivingEntity), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
	private final class_5131 attributes = new class_5131();
	private float health;
	private int deathTime;
	/** Hurt cooldown: while above 10, only damage beyond the last hit's amount gets through. */
	private int hurtCooldown;
	private float lastHurt;
	protected final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
	protected final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	protected final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);

	public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
		super(type, world);
		attributes.get(class_5134.field_23716).setBase(type.maxHealth);
		health = type.maxHealth;
	}

	public class_5131 method_6127() { return attributes; }
	public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }
	public float method_6032() { return health; }
	public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }
	public float method_6063() { return (float) attributes.get(class_5134.field_23716).getValue(); }
	public boolean method_29504() { return health <= 0; }
	@Override public boolean method_5805() { return !removed && health > 0; }

	/**
	 * Replaces any effect of the same kind here; Minecraft keeps the stronger or longer one.
	 */
	public boolean method_6092(class_1293 effect) { effects.put(effect.getEffect(), effect); return true; }
	public boolean method_6012() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
	public boolean hasStatusEffect(class_1291 effect) { return effects.containsKey(effect); }
	public class_1293 getStatusEffect(class_1291 effect) { return effects.get(effect); }

	public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
	public class_1799 getEquippedStack(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
	public Map<class_1304, class_1799> getEquipment() { return equipment; }

	/**
	 * No armor, enchantment or absorption lowers damage here; on death only gear with a drop
	 * chance above 1 falls and no loot is rolled, unlike Minecraft.
	 */
	@Override public boolean method_5643(class_1282 source, float amount) {
		if (removed || method_29504()) return false;
		if (hurtCooldown > 10) {
			if (amount <= lastHurt) return false;
			float excess = amount - lastHurt;
			lastHurt = amount;
			amount = excess;
		} else {
			lastHurt = amount;
			hurtCooldown = 20;
		}
		class_1293 resistance = effects.get(class_1294.field_5907);
		if (resistance != null && !source.bypassesResistance()) amount *= Math.max(0, 1 - 0.2f * (resistance.getAmplifier() + 1));
		method_6033(health - amount);
		if (method_29504()) {
			for (Map.Entry<class_1304, class_1799> e : equipment.entrySet()) {
				if (!e.getValue().method_7960() && dropChances.getOrDefault(e.getKey(), 0f) > 1f) world.method_8649(new class_1542(world, x, y, z, e.getValue().copy()));
			}
			ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		}
		return true;
	}
	@Override public void method_5768() { method_5643(method_48923().outOfWorld(), Float.MAX_VALUE); }
	@Override protected void tickInVoid() { method_5643(method_48923().outOfWorld(), 4); }

	@Override public void tick() {
		super.tick();
		if (hurtCooldown > 0) hurtCooldown--;
		effects.values().removeIf(class_1293::tick);
		if (method_29504() && ++deathTime >= 20) method_31472();
	}

	@Override public class_2487 method_5647(class_2487 nbt) {
		super.method_5647(nbt);
		nbt.putFloat("Health", health);
		nbt.method_10566("Attributes", attributes.toNbt());
		class_2487 gear = new class_2487();
		equipment.forEach((slot, stack) -> {
			// One string per slot here; Minecraft saves ArmorItems, HandItems and their
			// drop-chance lists.
			if (!stack.method_7960()) gear.method_10582(slot.name(), stack.method_7909() + " " + stack.method_7947() + " " + dropChances.getOrDefault(slot, 0.085f));
		});
		nbt.method_10566("Equipment", gear);
		return nbt;
	}
	@Override public void method_5651(class_2487 nbt) {
		super.method_5651(nbt);
		attributes.fromNbt(nbt.method_10562("Attributes"));
		health = nbt.getFloat("Health");
		class_2487 gear = nbt.method_10562("Equipment");
		for (String slot : gear.method_10541()) {
			String[] parts = gear.method_10558(slot).split(" ");
			equipment.put(class_1304.valueOf(slot), new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(parts[0])), Integer.parseInt(parts[1])));
			dropChances.put(class_1304.valueOf(slot), Float.parseFloat(parts[2]));
		}
	}
}
