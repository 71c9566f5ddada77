// Stand-in for Minecraft 1.20.1 (ServerBossBar), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_3213 extends class_1259 {
	/** Every boss bar made, for the host's list. */
	public static final List<class_3213> ALL = new ArrayList<>();
	private final Set<class_3222> players = new LinkedHashSet<>();

	public class_3213(class_2561 name, class_1260 color, class_1261 style) {
		super(name, color, style);
		ALL.add(this);
	}
	public void method_14088(class_3222 player) { players.add(player); }
	public void method_14089(class_3222 player) { players.remove(player); }
	public void method_14091(boolean visible) { this.visible = visible; }
	public Collection<class_3222> method_14092() { return players; }
}
