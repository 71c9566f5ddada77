// Stand-in for Minecraft 1.20.1 (NbtElement), written for Zone Defender's host; not Minecraft's code.
// Its save format is the host's own: a type byte, then the value.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class class_2520 {
	public abstract byte getType();
	public abstract class_2520 copy();
	abstract void write(DataOutput out) throws IOException;

	static class_2520 read(byte type, DataInput in) throws IOException {
		switch (type) {
			case 10: {
				class_2487 c = new class_2487();
				for (byte t = in.readByte(); t != 0; t = in.readByte()) c.method_10566(in.readUTF(), read(t, in));
				return c;
			}
			case 9: {
				class_2499 l = new class_2499();
				for (int i = in.readInt(); i > 0; i--) l.add(read(in.readByte(), in));
				return l;
			}
			case 11: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new Value(type, a);
			}
			case 1: return new Value(type, in.readByte());
			case 3: return new Value(type, in.readInt());
			case 4: return new Value(type, in.readLong());
			case 5: return new Value(type, in.readFloat());
			case 6: return new Value(type, in.readDouble());
			case 8: return new Value(type, in.readUTF());
			// Short, byte array and long array tags (2, 7, 12) are refused here, though Minecraft
			// reads them.
			default: throw new IOException("bad tag type " + type);
		}
	}

	/** A number, string or int array. */
	static final class Value extends class_2520 {
		final byte type;
		final Object value;
		Value(byte type, Object value) { this.type = type; this.value = value; }
		@Override public byte getType() { return type; }
		@Override public class_2520 copy() { return new Value(type, value instanceof int[] a ? a.clone() : value); }
		@Override void write(DataOutput out) throws IOException {
			switch (type) {
				case 1 -> out.writeByte((Byte) value);
				case 3 -> out.writeInt((Integer) value);
				case 4 -> out.writeLong((Long) value);
				case 5 -> out.writeFloat((Float) value);
				case 6 -> out.writeDouble((Double) value);
				case 8 -> out.writeUTF((String) value);
				default -> {
					int[] a = (int[]) value;
					out.writeInt(a.length);
					for (int i : a) out.writeInt(i);
				}
			}
		}
		/**
		 * Prints the bare value, without the quotes and type suffixes such as b or L that
		 * Minecraft's SNBT adds.
		 */
		@Override public String toString() { return value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }
	}
}
