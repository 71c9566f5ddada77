// Stand-in for Minecraft 1.20.1 (NbtList), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends class_2520 implements Iterable<class_2520> {
	private final List<class_2520> items = new ArrayList<>();
	@Override public byte getType() { return 9; }
	public boolean add(class_2520 e) { return items.add(e); }
	public class_2520 get(int i) { return items.get(i); }
	public int size() { return items.size(); }
	public boolean isEmpty() { return items.isEmpty(); }
	public class_2487 method_10602(int i) { return items.get(i) instanceof class_2487 c ? c : new class_2487(); }
	@Override public java.util.Iterator<class_2520> iterator() { return items.iterator(); }
	@Override public class_2499 copy() {
		class_2499 l = new class_2499();
		for (class_2520 e : items) l.add(e.copy());
		return l;
	}
	/**
	 * Writes a type byte before each item, unlike Minecraft, which writes one element type before
	 * the count.
	 */
	@Override void write(DataOutput out) throws IOException {
		out.writeInt(items.size());
		for (class_2520 e : items) {
			out.writeByte(e.getType());
			e.write(out);
		}
	}
}
