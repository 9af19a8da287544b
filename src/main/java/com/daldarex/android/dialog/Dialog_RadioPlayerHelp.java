/*
 * Shows a static radio player help layout in a dialog, logging the native heap allocation in
 * megabytes when the helper is constructed and again when each dialog is built.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.daldarex.android.R;

public class Dialog_RadioPlayerHelp {
	private Context context;
	private View layout;
	private Dialog dialog;
	private int lastPosition = -1;
	private Handler handler = new Handler();
	private final static String TAG = Dialog_RadioPlayerHelp.class.getSimpleName();

	public Dialog_RadioPlayerHelp(Context context) {
		// Bytes divided by 1024 twice give megabytes: 3145728 bytes log as 3.0.
		Log.d(TAG, "开始启动Dialog_help：" + (Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0) + "M");
		this.context = context;
		layout = GetView();
	}

	public Dialog  BulidDialog() {
		Dialog dialog = new Dialog(context, R.style.dialog_help);
		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		this.dialog = dialog;
		Log.d(TAG, "开始启动Dialog_help：" + (Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0) + "M");
		return dialog;
	}

	private View GetView() {
		findviews();
		setListener();
		return layout;
	}

	private void findviews() {
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_radioplayerhelp, null);
	}

	private void setListener() {
		if (layout == null) {

		}
	}

}
