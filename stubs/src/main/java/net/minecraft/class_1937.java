// Stand-in for Minecraft 1.20.1 (World), written for Zone Defender's host; not Minecraft's code.
// Flat terrain made on demand: bedrock at the bottom, stone with some coal and iron ore, dirt, grass on top.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
	public static final class_5321<class_1937> field_25179 = key("overworld"), field_25180 = key("the_nether"), field_25181 = key("the_end");
	public static final int BOTTOM = -64, HEIGHT = 384, SURFACE = 64;
	private static final List<class_2680> PALETTE = List.of(class_2246.AIR.method_9564(), class_2246.field_9987.method_9564(), class_2246.STONE.method_9564(),
			class_2246.COAL_ORE.method_9564(), class_2246.IRON_ORE.method_9564(), class_2246.field_10566.method_9564(), class_2246.GRASS_BLOCK.method_9564(),
			class_2246.field_10382.method_9564(), class_2246.field_10164.method_9564());
	private static final class_1863 RECIPES = new class_1863();
	/** The time of day, which every world shares, and the difficulty. */
	public static long timeOfDay;
	public static class_1267 difficulty = class_1267.NORMAL;

	public final boolean field_9236;
	protected final class_5321<class_1937> key;
	private final Map<Long, byte[]> chunks = new HashMap<>();
	private final Map<Long, int[]> heights = new HashMap<>();
	final List<class_1297> entities = new ArrayList<>();

	protected class_1937(class_5321<class_1937> key, boolean isClient) { this.key = key; this.field_9236 = isClient; }

	private static class_5321<class_1937> key(String id) {
		return class_5321.of(class_2960.method_43902("minecraft", "dimension"), class_2960.method_43902("minecraft", id));
	}

	public class_5321<class_1937> method_27983() { return key; }
	public boolean method_8608() { return field_9236; }
	public long method_8532() { return timeOfDay; }
	public class_1267 method_8407() { return difficulty; }
	public class_1863 method_8433() { return RECIPES; }
	public class_5455 method_30349() { return class_5455.INSTANCE; }
	public int method_31600() { return BOTTOM + HEIGHT; }
	public int method_31607() { return BOTTOM; }
	/**
	 * This stub keeps no block entities and gives null, whereas Minecraft returns the block entity
	 * at the position.
	 */
	public class_2586 method_8321(class_2338 pos) { return null; }

	private byte[] chunk(int cx, int cz) {
		return chunks.computeIfAbsent((long) cx << 32 | cz & 0xFFFFFFFFL, k -> {
			byte[] blocks = new byte[16 * 16 * HEIGHT];
			int[] top = new int[256];
			for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
				for (int y = BOTTOM; y <= SURFACE; y++) {
					int depth = SURFACE - y, hash = Math.floorMod((cx * 16 + x) * 73856093 ^ y * 19349663 ^ (cz * 16 + z) * 83492791, 100);
					byte b = y == BOTTOM ? (byte) 1 : depth == 0 ? (byte) 6 : depth <= 4 ? (byte) 5
							: depth >= 20 && hash < 2 ? (byte) 4 : depth >= 8 && hash < 6 ? (byte) 3 : (byte) 2;
					blocks[index(x, y, z)] = b;
				}
				top[x * 16 + z] = SURFACE + 1;
			}
			heights.put(k, top);
			return blocks;
		});
	}
	private static int index(int x, int y, int z) { return ((y - BOTTOM) * 16 + x) * 16 + z; }

	@Override public class_2680 method_8320(class_2338 pos) {
		int y = pos.method_10264();
		if (y < BOTTOM || y >= BOTTOM + HEIGHT) return class_2246.AIR.method_9564();
		return PALETTE.get(chunk(pos.method_10263() >> 4, pos.method_10260() >> 4)[index(pos.method_10263() & 15, y, pos.method_10260() & 15)]);
	}
	public boolean method_8501(class_2338 pos, class_2680 state) {
		int y = pos.method_10264(), x = pos.method_10263(), z = pos.method_10260();
		if (y < BOTTOM || y >= BOTTOM + HEIGHT) return false;
		int p = PALETTE.indexOf(state);
		// Minecraft accepts any block state, but this stub throws for one outside its nine-entry
		// palette.
		if (p < 0) throw new IllegalArgumentException("The host has no block " + state);
		chunk(x >> 4, z >> 4)[index(x & 15, y, z & 15)] = (byte) p;
		int[] top = heights.get((long) (x >> 4) << 32 | (z >> 4) & 0xFFFFFFFFL);
		int i = (x & 15) * 16 + (z & 15), t = top[i];
		if (p != 0) t = Math.max(t, y + 1);
		else while (t > BOTTOM && method_8320(new class_2338(x, t - 1, z)).method_26215()) t--;
		top[i] = t;
		return true;
	}
	public boolean method_22352(class_2338 pos, boolean drop) {
		class_2680 state = method_8320(pos);
		if (state.method_26215()) return false;
		if (drop && this instanceof class_3218 w) {
			for (class_1799 s : class_2248.method_9609(state, w, pos, null, null, class_1799.field_8037)) method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, s));
		}
		return method_8501(pos, class_2246.AIR.method_9564());
	}
	/** The first Y above the highest block of the column. */
	public int method_8624(class_2902.class_2903 type, int x, int z) {
		// The heightmap type is ignored and every non-air block counts, water and lava included,
		// where Minecraft's heightmap types differ in what they count.
		chunk(x >> 4, z >> 4);
		return heights.get((long) (x >> 4) << 32 | (z >> 4) & 0xFFFFFFFFL)[(x & 15) * 16 + (z & 15)];
	}

	public boolean method_8649(class_1297 entity) { entity.world = this; entities.add(entity); return true; }
	public List<class_1297> getEntities() { return entities; }
	@SuppressWarnings("unchecked")
	public List<? extends class_1657> method_18456() {
		List<class_1657> players = new ArrayList<>();
		for (class_1297 e : entities) if (e instanceof class_1657 p && !p.removed) players.add(p);
		return players;
	}
	public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
		List<T> found = new ArrayList<>();
		for (class_1297 e : new ArrayList<>(entities)) if (type.isInstance(e) && !e.removed && e.getBoundingBox().intersects(box) && predicate.test(type.cast(e))) found.add(type.cast(e));
		return found;
	}

	/**
	 * Both sound methods do nothing in this stub; Minecraft plays the sound to nearby players.
	 */
	public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }
	public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) { }

	/** Clears every block but bedrock within the power's radius. */
	public class_1927 method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire, class_7867 source) {
		// Blast resistance, fire, entity damage and drops are all skipped here; Minecraft's
		// explosion handles them, while this only removes blocks.
		int r = (int) Math.ceil(power);
		for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
			if (dx * dx + dy * dy + dz * dz > power * power) continue;
			class_2338 pos = class_2338.ofFloored(x + dx, y + dy, z + dz);
			class_2680 state = method_8320(pos);
			if (!state.method_26215() && !state.method_27852(class_2246.field_9987)) method_8501(pos, class_2246.AIR.method_9564());
		}
		return new class_1927();
	}

	/** Walks the line in small steps; the first block with a collision shape is hit. */
	public class_3965 method_17742(class_3959 context) {
		// Only the context's start and end are used, so its shape and fluid options are ignored,
		// and sampling every 0.05 blocks can miss a block the line only clips at a corner, which
		// Minecraft's exact traversal would hit.
		class_243 a = context.start, b = context.end;
		double length = Math.sqrt(a.method_1025(b));
		int steps = Math.max(1, (int) Math.ceil(length / 0.05));
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			class_2338 pos = class_2338.ofFloored(a.field_1352 + (b.field_1352 - a.field_1352) * t, a.field_1351 + (b.field_1351 - a.field_1351) * t, a.field_1350 + (b.field_1350 - a.field_1350) * t);
			if (!method_8320(pos).method_26220(this, pos).method_1110()) return new class_3965(class_239.class_240.BLOCK, pos);
		}
		return new class_3965(class_239.class_240.field_1333, null);
	}

	public enum class_7867 {
		field_40885, field_40889, field_40890
	}
}
