/*
 * Models one audio effect whose value is kept both in native code, through the ceffectjni library,
 * and in app preferences. The constructor asks native code for the effect's parameter text, and
 * parse turns that text into either an ENUM item list or an INTEGER range with a ratio. getValue
 * prefers the saved preference over the native value, and setValue clamps a value and writes it to
 * both. initialAudioEffect runs a read-then-write round for every effect so that native state
 * follows the saved settings.
 */
package com.norvazo.android.basic.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.exception.HycsAppException;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectSetting {

	private final static String TYPEENUM = "ENUM";
	private final static String TYPEINTEGER = "INTEGER";
	private final static String TAG = AudioEffectSetting.class.getSimpleName();
	private String effectName;
	private String effectType;
	private List<String> items;
	private int min;
	private int max;
	private int ratio;
	private int value;
	private final static String LOGTAG = AudioEffectSetting.class
			.getSimpleName();

	/**
	 * INTEGER values are stored in native units and multiplied by ratio, so with ratio 5 a stored
	 * 4 returns 20; any failure is rethrown as HycsAppException.
	 */
	public int getValue(Context context) {
		int val = 0;
		try {
			// 修改音效设置优先从配置获取
			String preferValue = HycsPreferences.getAudioEffect(context,
					effectName);
			if (!TextUtils.isEmpty(preferValue)) {
				val = Integer.parseInt(preferValue);
			} else {
				// 如果配置不存在，通过jni获取
				val = Integer.parseInt(toGetValue(effectName));
			}

			if (this.effectType.equalsIgnoreCase(TYPEINTEGER)) {
				val = val * ratio;
			}
			Log.i(LOGTAG, "getValue,value=" + String.valueOf(val));
		} catch (Exception ex) {
			throw new HycsAppException(effectName + "获取数据错误",ex.getCause());
		}
		return val;
	}

	/**
	 * For INTEGER the value is divided by ratio and then clamped to [min, max]: with ratio 5, min
	 * 0 and max 10, an input of 73 gives 14 and is clamped to 10. ENUM values are clamped to a
	 * valid item index, and an ENUM with no items writes 0.
	 */
	public void setValue(Context context, int value) {
		int val = 0;
		try {
			if (this.effectType.equalsIgnoreCase(TYPEINTEGER)) {
				val = value / ratio;
				if (val < this.min) {
					val = this.min;
				} else if (val > max) {
					val = max;
				}
			} else if (this.effectType.equalsIgnoreCase(TYPEENUM)) {
				if (null != items && items.size() > 0) {
					if (value >= items.size()) {
						val = items.size() - 1;
					} else if (value < 0) {
						val = 0;
					} else {
						val = value;
					}
				}
			}
			Log.i(LOGTAG, "setValue,value=" + String.valueOf(val));
			// 同时设置JNI参数和preference参数
			toSetValue(effectName, String.valueOf(val));
			HycsPreferences.setAudioEffect(context, effectName,
					String.valueOf(val));
		} catch (Exception ex) {
			throw new HycsAppException("设置数据错误" + value, ex.getCause());
		}
	}

	public native static int toSetBackLightOn();

	public native static int toResetSuspendTime();

	public static native int toChangeMode(String mode);

	public static native String toGetWifiMac();

	public static native String toGetSerialNum();

	static native int toSetValue(String effectName, String paramVal);

	static native String toGetValue(String effectName);

	static native String toGetParameter(String effectName);

	public String getEffectType() {
		return effectType;
	}

	public List<String> getItems() {
		return items;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public int getRatio() {
		return ratio;
	}

	static {
		// Loads the native library when the class is initialized, before any native method here
		// runs.
		System.loadLibrary("ceffectjni");
	}

	public AudioEffectSetting(Enum_AudioEffectType CodecEffect) {
		this.effectName = CodecEffect.toString();
		Log.i(LOGTAG, "initial AudioEffectSetting effectName=" + effectName);
		String returnParams = toGetParameter(this.effectName);
		parse(returnParams);
	}

	/**
	 * Drops the text before "TYPE=" and splits the rest into lines. For ENUM, each later line
	 * minus its first six characters becomes an item whose index is the value. For INTEGER, line
	 * two gives min from the character at index 6 and max from index 8 on, and line three gives
	 * ratio from index 5 on. With fewer than two lines no type is set.
	 */
	private void parse(String returnParams) {
		Log.i(LOGTAG, "Start Parse parseText=" + returnParams);
		int pos = returnParams.indexOf("TYPE=");
		String remainparam = returnParams.substring(pos,
				returnParams.length());
		String[] strLines = remainparam.split("\n");

		if (strLines.length > 1) {
			if (strLines[0].contains("TYPE=" + TYPEENUM)) {
				this.effectType = TYPEENUM;
				this.items = new ArrayList<String>();
				for (int i = 1; i < strLines.length; i++) {
					this.items.add(strLines[i].substring(6));
				}
			} else if (strLines[0].contains("TYPE=" + TYPEINTEGER)) {
				this.effectType = TYPEINTEGER;
				String range = strLines[1];
				String unit = strLines[2];
				Log.i(LOGTAG, "range=" + range + " unit=" + unit);
				this.min = Integer.parseInt(range.substring(6, 7));
				this.max = Integer.parseInt(range.substring(8));
				this.ratio = Integer.parseInt(unit.substring(5));
			}
		}

	}

	/**
	 * Because getValue multiplies by ratio and setValue divides by it, each value is written back
	 * unchanged unless it lies outside the allowed range.
	 */
	public static void initialAudioEffect(Context context) {
		try {
			for (Enum_AudioEffectType codeEffectType : Enum_AudioEffectType
					.values()) {
				AudioEffectSetting codecEffect = new AudioEffectSetting(
						codeEffectType);
				codecEffect.setValue(context, codecEffect.getValue(context));
			}
		} catch (Exception ex) {
			throw new HycsAppException("音效初始化错误", ex.getCause());
		}
	}
}
