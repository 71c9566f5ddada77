// Stand-in for Minecraft 1.20.1 (ServerScoreboard), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_2995 extends class_269 {
}
