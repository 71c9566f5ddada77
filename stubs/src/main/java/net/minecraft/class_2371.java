// Stand-in for Minecraft 1.20.1 (DefaultedList), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;

/**
 * Accepts null, unlike Minecraft.
 */
public class class_2371<E> extends ArrayList<E> {
}
