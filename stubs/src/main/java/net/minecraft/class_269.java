// Stand-in for Minecraft 1.20.1 (Scoreboard), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
	private final Map<String, class_268> teams = new HashMap<>();
	public class_268 method_1153(String name) { return teams.get(name); }
	public class_268 method_1171(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("A team named " + name + " already exists");
		class_268 team = new class_268(name);
		teams.put(name, team);
		return team;
	}
}
