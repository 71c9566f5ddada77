// Stand-in for Fabric Loader (ClientModInitializer), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
