// Stand-in for Fabric API (ServerPlayNetworking), written for Zone Defender's host; not Fabric's code.
// Server and client share one process: a packet goes straight to the client's receiver.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
	public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
		ClientPlayNetworking.PlayChannelHandler handler = ClientPlayNetworking.RECEIVERS.get(channel);
		// The handler and response sender are null here, unlike Fabric.
		if (handler != null) handler.receive(class_310.method_1551(), null, buf, null);
	}
}
