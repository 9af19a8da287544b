package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start's gate: the home screen is built only with a network and a config that names a statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

	/** This provider's config names no statistics server (set before the app starts and fetches it). */
	@BeforeClass
	public static void configWithoutStatServer() {
		TvHost.server().statServer = false;
	}

	private static String failureMessage() {
		assertTrue(TvHost.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.txt_info)).getText().toString();
	}

	@Test
	public void configWithoutStatServerStopsAtNetworkFailure() {
		main home = TvHost.launch();
		assertEquals("网络连接失败", failureMessage());
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.navigator)).getChildCount());
	}

	@Test
	public void noNetworkStopsAtDisconnectMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TvHost.launch();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_disconnect), failureMessage());
	}
}
