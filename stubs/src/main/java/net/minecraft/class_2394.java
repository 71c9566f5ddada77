// Stand-in for Minecraft 1.20.1 (ParticleEffect), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public interface class_2394 {
}
