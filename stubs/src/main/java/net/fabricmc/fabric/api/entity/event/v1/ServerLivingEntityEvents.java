// Stand-in for Fabric API (ServerLivingEntityEvents), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import java.util.ArrayList;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
	public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> {
		for (AfterDeath l : new ArrayList<>(listeners)) l.afterDeath(entity, source);
	});

	public interface AfterDeath {
		void afterDeath(class_1309 entity, class_1282 source);
	}
}
