// Stand-in for Minecraft 1.20.1 (BlockEntity), written for Zone Defender's host; not Minecraft's code. The flat worlds hold none.
package net.minecraft;

public class class_2586 {
}
