// Stand-in for Minecraft 1.20.1 (StatusEffectInstance), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

public class class_1293 {
	private final class_1291 effect;
	private int duration;
	private final int amplifier;

	/**
	 * The ambient, particle and icon flags are dropped here, while Minecraft keeps them.
	 */
	public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
		this.effect = effect; this.duration = duration; this.amplifier = amplifier;
	}
	public class_1291 getEffect() { return effect; }
	public int getAmplifier() { return amplifier; }
	public int getDuration() { return duration; }
	/** Counts down one tick; true once it has run out. */
	boolean tick() { return duration != Integer.MAX_VALUE && --duration <= 0; }
}
