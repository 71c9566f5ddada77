// Stand-in for Minecraft 1.20.1 (NbtCompound), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 extends class_2520 {
	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	@Override public byte getType() { return 10; }
	public Set<String> method_10541() { return entries.keySet(); }
	public boolean method_10545(String key) { return entries.containsKey(key); }
	public boolean method_10573(String key, int type) {
		class_2520 e = entries.get(key);
		return e != null && (e.getType() == type || type == 99 && e instanceof Value v && v.value instanceof Number);
	}
	public int method_10546() { return entries.size(); }
	public boolean method_33133() { return entries.isEmpty(); }
	public void method_10551(String key) { entries.remove(key); }
	public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
	public class_2520 get(String key) { return entries.get(key); }
	private Object raw(String key) { return entries.get(key) instanceof Value v ? v.value : null; }
	private Number number(String key) { return raw(key) instanceof Number n ? n : 0; }

	public void method_10569(String key, int v) { entries.put(key, new Value((byte) 3, v)); }
	public void method_10556(String key, boolean v) { entries.put(key, new Value((byte) 1, (byte) (v ? 1 : 0))); }
	public void method_10582(String key, String v) { entries.put(key, new Value((byte) 8, v)); }
	public void putLong(String key, long v) { entries.put(key, new Value((byte) 4, v)); }
	public void putFloat(String key, float v) { entries.put(key, new Value((byte) 5, v)); }
	public void putDouble(String key, double v) { entries.put(key, new Value((byte) 6, v)); }
	public void method_25927(String key, UUID uuid) {
		long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
		entries.put(key, new Value((byte) 11, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
	}

	public int method_10550(String key) { return number(key).intValue(); }
	public long getLong(String key) { return number(key).longValue(); }
	public float getFloat(String key) { return number(key).floatValue(); }
	public double getDouble(String key) { return number(key).doubleValue(); }
	public boolean method_10577(String key) { return number(key).intValue() != 0; }
	public String method_10558(String key) { return raw(key) instanceof String s ? s : ""; }
	public UUID method_25926(String key) {
		int[] a = (int[]) raw(key);
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}
	public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
	public class_2499 method_10554(String key, int type) {
		return entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.get(0).getType() == type) ? l : new class_2499();
	}

	public class_2487 method_10553() { return copy(); }
	@Override public class_2487 copy() {
		class_2487 c = new class_2487();
		entries.forEach((k, v) -> c.entries.put(k, v.copy()));
		return c;
	}

	@Override void write(DataOutput out) throws IOException {
		for (Map.Entry<String, class_2520> e : entries.entrySet()) {
			out.writeByte(e.getValue().getType());
			out.writeUTF(e.getKey());
			e.getValue().write(out);
		}
		out.writeByte(0);
	}

	/**
	 * Writes only the entries and the end byte, without the root type byte and empty name that
	 * Minecraft's NbtIo writes first, and readFrom expects the same bare form.
	 */
	public void writeTo(OutputStream stream) throws IOException { write((DataOutput) new DataOutputStream(stream)); }
	public static class_2487 readFrom(InputStream stream) throws IOException { return (class_2487) read((byte) 10, (DataInput) new DataInputStream(stream)); }
	/**
	 * Prints as a Java map, {key=value}, not as the SNBT text Minecraft prints.
	 */
	@Override public String toString() { return entries.toString(); }
}
