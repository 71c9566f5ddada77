// Stand-in for Fabric API (ServerTickEvents), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.ArrayList;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;

public final class ServerTickEvents {
	public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> world -> {
		for (EndWorldTick l : new ArrayList<>(listeners)) l.onEndTick(world);
	});

	public interface EndWorldTick {
		void onEndTick(class_3218 world);
	}
}
