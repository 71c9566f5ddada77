// Stand-in for Minecraft 1.20.1 (RegistryEntry), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public record class_6880<T>(T comp_349) {
}
