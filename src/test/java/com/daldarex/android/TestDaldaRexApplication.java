package com.daldarex.android;

/**
 * Robolectric creates this in place of the manifest's DaldaRexApplication (its "Test" prefix rule):
 * the host makes its part of Android ready, then the app's own onCreate runs unchanged.
 */
public class TestDaldaRexApplication extends DaldaRexApplication {

	@Override
	public void onCreate() {
		TvHost.prepare(this);
		super.onCreate();
	}
}
