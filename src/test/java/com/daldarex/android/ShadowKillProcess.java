package com.daldarex.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's killProcess: on Android, killing the app's own process ends it at that line, so nothing after
 * it runs (the app's System.exit calls never do). Here it unwinds with {@link ProcessEnded}, which a test catches.
 */
@Implements(value = android.os.Process.class, isInAndroidSdk = false)
public class ShadowKillProcess extends ShadowProcess {

	/** The app's process ended. */
	public static class ProcessEnded extends Error {
		ProcessEnded() {
			super("the app's process was killed");
		}
	}

	@Implementation
	protected static void killProcess(int pid) {
		ShadowProcess.killProcess(pid);
		if (pid == android.os.Process.myPid()) {
			throw new ProcessEnded();
		}
	}
}
