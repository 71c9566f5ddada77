// Stand-in for Minecraft 1.20.1 (ItemGroup), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
	public final class_2561 displayName;
	public final List<class_1799> entries = new ArrayList<>();

	private class_1761(class_2561 displayName) { this.displayName = displayName; }

	public interface class_7704 {
		void method_45421(class_1935 item);
	}
	public interface class_7914 {
		void accept(Object displayContext, class_7704 entries);
	}
	public static class class_7913 {
		private class_2561 displayName;
		private class_7914 collector = (context, entries) -> { };
		public class_7913 method_47321(class_2561 name) { displayName = name; return this; }
		/**
		 * The icon supplier is ignored in this stub, whereas Minecraft keeps it as the group's
		 * icon.
		 */
		public class_7913 method_47320(Supplier<class_1799> icon) { return this; }
		public class_7913 method_47317(class_7914 collector) { this.collector = collector; return this; }
		public class_1761 method_47324() {
			class_1761 group = new class_1761(displayName);
			collector.accept(null, item -> group.entries.add(new class_1799(item)));
			return group;
		}
	}
}
