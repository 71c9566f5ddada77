// Stand-in for Minecraft 1.20.1 (VertexConsumerProvider), written for Zone Defender's host; not Minecraft's code. Nothing is drawn to a screen.
package net.minecraft;

public interface class_4597 {
}
