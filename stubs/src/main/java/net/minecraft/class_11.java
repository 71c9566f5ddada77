// Stand-in for Minecraft 1.20.1 (Path), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.List;

public class class_11 {
	private final List<class_9> nodes;
	private final boolean reachesTarget;
	public class_11(List<class_9> nodes, boolean reachesTarget) { this.nodes = nodes; this.reachesTarget = reachesTarget; }
	public int method_38() { return nodes.size(); }
	public class_9 method_45() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
	public boolean method_21655() { return reachesTarget; }
}
