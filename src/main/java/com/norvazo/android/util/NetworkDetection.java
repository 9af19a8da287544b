/*
 * Chooses the network status icon for a held activity: wifi or wired from isCheckWifiConnect,
 * connected or not from NetWorkUtil, giving one of four drawables.
 */
package com.norvazo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import com.daldarex.android.R;

/**
 * 网络类型(无线/有线)检测及状态图标更新
 */
public class NetworkDetection {
	private Activity activity;

	public NetworkDetection(Activity activity) {
		this.activity = activity;
	}

	public static NetworkDetection init(Activity activity) {
		return new NetworkDetection(activity);
	}

	/**
	 * 当前连接是否为wifi(否则为有线)。
	 * With no active network the answer is whether wifi is switched on, so a box on wifi shows
	 * the wifi icons also while disconnected.
	 */
	public static boolean isCheckWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		// The application context is used for WifiManager so the service lookup is not tied to one
		// activity.
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * Instance form of the static check, using the given context rather than the held activity.
	 */
	public boolean wifiAvailable(Context context) {
		return isCheckWifiConnect(context);
	}

	/**
	 * 网络变化时按当前状态更新图标，不发送广播
	 */
	public void changeNetConnect(Intent intent, ImageView netView) {
		if (netView == null) {
			return;
		}
		// The intent is not read; the state is queried fresh on each call.
		boolean connected = NetWorkUtil.isNetworkAvailable(activity);
		if (isCheckWifiConnect(activity)) {
			netView.setImageResource(connected ? R.drawable.top_wifi : R.drawable.top_wifi_not);
		} else {
			netView.setImageResource(connected ? R.drawable.top_wired_conn : R.drawable.top_wired_conn_not);
		}
		// The view is made visible on every call, whichever icon was set.
		netView.setVisibility(View.VISIBLE);
	}
}
