// Stand-in for Minecraft 1.20.1 (EntityType), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.function.BiFunction;

/**
 * Size, max health and a flying flag sit on the type here; Minecraft gives max health through
 * default attributes.
 */
public class class_1299<T extends class_1297> {
	public static final class_1299<class_1452> field_6093 = register("pig", class_1452::new, 0.9f, 0.9f, 10, false);
	public static final class_1299<class_1472> field_6115 = register("sheep", class_1472::new, 0.9f, 1.3f, 8, false);
	public static final class_1299<class_1430> field_6085 = register("cow", class_1430::new, 0.9f, 1.4f, 10, false);
	public static final class_1299<class_1628> field_6079 = register("spider", class_1628::new, 1.4f, 0.9f, 16, false);
	public static final class_1299<class_4466> field_20346 = register("bee", class_4466::new, 0.7f, 0.6f, 10, true);
	/**
	 * Zombie, husk and phantom build plain mobs here, not their own classes as in Minecraft.
	 */
	public static final class_1299<class_1308> ZOMBIE = register("zombie", class_1308::new, 0.6f, 1.95f, 20, false);
	public static final class_1299<class_1308> HUSK = register("husk", class_1308::new, 0.6f, 1.95f, 20, false);
	public static final class_1299<class_1613> SKELETON = register("skeleton", class_1613::new, 0.6f, 1.99f, 20, false);
	public static final class_1299<class_1548> CREEPER = register("creeper", class_1548::new, 0.6f, 1.7f, 20, false);
	public static final class_1299<class_1308> PHANTOM = register("phantom", class_1308::new, 0.9f, 0.5f, 20, true);
	public static final class_1299<class_1542> ITEM = register("item", class_1542::new, 0.25f, 0.25f, 0, false);
	public static final class_1299<class_3222> PLAYER = register("player", class_3222::new, 0.6f, 1.8f, 20, false);

	private final BiFunction<class_1299<T>, class_1937, T> factory;
	final float width, height, maxHealth;
	final boolean flying;

	private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height, float maxHealth, boolean flying) {
		this.factory = factory; this.width = width; this.height = height; this.maxHealth = maxHealth; this.flying = flying;
	}
	private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory, float width, float height, float maxHealth, boolean flying) {
		return class_2378.method_10230(class_7923.field_41177, class_2960.method_43902("minecraft", id), new class_1299<>(factory, width, height, maxHealth, flying));
	}
	public T method_5883(class_1937 world) { return factory.apply(this, world); }
	@Override public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }
}
