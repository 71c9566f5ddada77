// Stand-in for Minecraft 1.20.1 (SoundEvents), written for Zone Defender's host; not Minecraft's code.
package net.minecraft;

import com.google.common.collect.ImmutableList;

public class class_3417 {
	public static final class_3414 field_14709 = new class_3414("sound_a"), field_14773 = new class_3414("sound_b"), field_14927 = new class_3414("sound_c"),
			field_15086 = new class_3414("sound_d"), field_15103 = new class_3414("sound_e"), field_15191 = new class_3414("sound_f"), field_15195 = new class_3414("sound_g");
	/**
	 * Three horn sounds here; Minecraft's list holds eight.
	 */
	public static final ImmutableList<class_6880<class_3414>> field_39028 = ImmutableList.of(new class_6880<>(new class_3414("goat_horn_0")),
			new class_6880<>(new class_3414("goat_horn_1")), new class_6880<>(new class_3414("goat_horn_2")));
}
