// Stand-in for Fabric API (DataGeneratorEntrypoint), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
	void onInitializeDataGenerator(FabricDataGenerator generator);
}
