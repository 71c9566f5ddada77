// Stand-in for Fabric API (FabricDataGenerator), written for Zone Defender's host; not Fabric's code. The host runs no data generation.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
