// Stand-in for Minecraft 1.20.1 (PacketByteBuf), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_2540 {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ByteArrayInputStream in;

	public class_2540 method_10794(class_2487 nbt) {
		try {
			nbt.writeTo(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}
	public class_2487 method_10798() {
		// Reads see only bytes written before the first read, unlike Minecraft's buffer.
		if (in == null) in = new ByteArrayInputStream(out.toByteArray());
		try {
			return class_2487.readFrom(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
