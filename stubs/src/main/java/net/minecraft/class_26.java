// Stand-in for Minecraft 1.20.1 (PersistentStateManager), written for Zone Defender's host; not Minecraft's code.
// Each state is kept in <world folder>/<dimension>/data/<id>.dat in the host's NBT format.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
	private final Path folder;
	private final Map<String, class_18> states = new LinkedHashMap<>();

	public class_26(Path folder) { this.folder = folder; }

	@SuppressWarnings("unchecked")
	public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
		class_18 state = states.get(id);
		if (state == null) {
			Path file = folder.resolve(id + ".dat");
			if (Files.exists(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					state = readFunction.apply(class_2487.readFrom(in).method_10562("data"));
				} catch (IOException e) {
					// A failed read throws here, while Minecraft logs it and makes a fresh state.
					throw new UncheckedIOException(e);
				}
			} else {
				state = supplier.get();
			}
			states.put(id, state);
		}
		return (T) state;
	}

	/** Writes the states marked dirty. */
	public void save() throws IOException {
		Files.createDirectories(folder);
		for (Map.Entry<String, class_18> e : states.entrySet()) {
			if (!e.getValue().isDirty()) continue;
			class_2487 root = new class_2487();
			root.method_10566("data", e.getValue().method_75(new class_2487()));
			try (OutputStream out = Files.newOutputStream(folder.resolve(e.getKey() + ".dat"))) {
				// Written uncompressed in the host's format, unlike Minecraft, which gzips each
				// .dat file.
				root.writeTo(out);
			}
			e.getValue().setDirty(false);
		}
	}
}
