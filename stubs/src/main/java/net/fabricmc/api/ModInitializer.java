// Stand-in for Fabric Loader (ModInitializer), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
