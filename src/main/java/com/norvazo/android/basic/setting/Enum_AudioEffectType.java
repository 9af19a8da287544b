/*
 * Audio effects; each name keys native calls and saved preferences.
 */
package com.norvazo.android.basic.setting;

public enum Enum_AudioEffectType {
	INPUT_GAIN, MODE, BASS, TREBLE, SURROUND, EFFECTSWITCH, MUTE
}
