/*
 * Keeps one network indicator image in step with connectivity broadcasts, and with two app
 * broadcasts that report whether the network is connected. System network and Wi-Fi actions go
 * straight to NetworkDetection.changeNetConnect along with the view. The app broadcasts pick a
 * Wi-Fi or wired icon, show the view and set the shared MusicPlayMonitor internet flag. Only the
 * connected broadcast checks login, and it opens UserinfoActivity for a user who is not logged in.
 */
package com.daldarex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.util.NetworkDetection;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {
	private Dialog dialog_Caution = null;
	private NetworkDetection networkDetection = null;
	private View view;// 有网或没网指示图片

	/**
	 * The context is cast to Activity here and the view is cast to ImageView in onReceive, so the
	 * receiver must be built with an Activity and an ImageView.
	 */
	public NetWorkBroadcastReceiver(Context context, View view) {
		this.view = view;
		networkDetection = new NetworkDetection((Activity) context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d("ddddddd", "action = " + action);

		if (action.equals(HycsConst.NETWORK_STATE_CHANGED_ACTION)
				|| action.equals(HycsConst.ETH_STATE_CHANGED_ACTION)
				|| action.equals(HycsConst.WIFI_STATE_CHANGE_ACTION)
				|| action.equals(HycsConst.WIFI_STATE_CHANGED_ACTION)) {
			// These four actions are handled entirely by NetworkDetection, which updates the
			// indicator itself.
			networkDetection.changeNetConnect(intent, (ImageView) view);
		} else if (intent.getAction().equalsIgnoreCase(
				FilterFactory.BOARDCAST_NET_NOT_CONNECT)) {
			// The Wi-Fi check only chooses between the Wi-Fi and wired "not connected" icons; any
			// non-Wi-Fi result gets the wired icon.
			if (NetworkDetection.isCheckWifiConnect(context)) {
				((ImageView) view).setImageResource(R.drawable.top_wifi_not);
			} else {
				((ImageView) view)
						.setImageResource(R.drawable.top_wired_conn_not);
			}
			view.setVisibility(View.VISIBLE);

			// The flag lives in the MusicPlayMonitor singleton, so every reader sees the change.
			MusicPlayMonitor.getInstance().setInternetFlag(false);
		} else if (intent.getAction().equalsIgnoreCase(
				FilterFactory.BOARDCAST_NET_CONNECTED)) {
			if (NetworkDetection.isCheckWifiConnect(context)) {
				((ImageView) view).setImageResource(R.drawable.top_wifi);
			} else {
				((ImageView) view).setImageResource(R.drawable.top_wired_conn);
			}
			view.setVisibility(View.VISIBLE);

			MusicPlayMonitor.getInstance().setInternetFlag(true);

			// The login prompt comes only after a connect broadcast, and it repeats on each one
			// while the user is logged out.
			if (!HycsUser.getCurHycsUser(context).isLogin()) {
				Intent i = new Intent(context, UserinfoActivity.class);
				context.startActivity(i);

				MyToast.makeMyToast(context, R.string.need_login,
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
