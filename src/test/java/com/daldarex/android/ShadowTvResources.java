package com.daldarex.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TV's framework configuration: its views start out of touch mode (config_defaultInTouchMode false), so a
 * screen's requestFocus before its window shows takes effect, as on the set.
 */
@Implements(value = Resources.class, isInAndroidSdk = false)
public class ShadowTvResources extends ShadowResources {

	@RealObject
	private Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		if (id == com.android.internal.R.bool.config_defaultInTouchMode) {
			return false;
		}
		return reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
