// Stand-in for Fabric API (WorldRenderEvents), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
	public static final Event<Last> LAST = new Event<>(listeners -> context -> {
		for (Last l : new ArrayList<>(listeners)) l.onLast(context);
	});

	public interface Last {
		void onLast(WorldRenderContext context);
	}
}
