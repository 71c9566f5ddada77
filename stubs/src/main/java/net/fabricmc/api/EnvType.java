// Stand-in for Fabric Loader (EnvType), written for Zone Defender's host; not Fabric's code.
package net.fabricmc.api;

public enum EnvType {
	CLIENT, SERVER
}
