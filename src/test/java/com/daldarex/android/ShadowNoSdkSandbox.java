package com.daldarex.android;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The TV has no SDK sandbox, so no intent is a sandbox activity's. (Robolectric's ActivityThread has no
 * system context to ask, which breaks LocalActivityManager, the home screen's host of its tab screens.)
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowNoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
