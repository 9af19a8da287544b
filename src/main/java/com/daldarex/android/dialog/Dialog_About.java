package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.daldarex.android.R;

/**
 * 关于对话框
 */
public class Dialog_About
{
	private Context context;
	private View layout;
	private Dialog dialog;
	private static final String TAG =Dialog_About.class.getSimpleName();
	
	private int lastPosition = -1;	
	private Handler handler = new Handler();
	
	@SuppressWarnings("deprecation")
	public Dialog_About(Context context)
	{
		// Logs native heap in megabytes. For example, 3145728 bytes logs as 3.0M.
		Log.d(TAG,"开始启动Dialog_help："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
		this.context = context;
		// The layout is inflated here, and the first dialog built by this object uses that view.
		layout = GetView();
	}

	public Dialog BulidDialog()
	{
		Dialog_About.this.dialog = new Dialog(this.context, R.style.dialog_help);

		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);		
		// On dismiss the dialog is also cancelled and a garbage collection is requested.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.cancel();
				System.gc();
			}
		});
		Log.d(TAG,"开始启动DialogAbout："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
		return dialog;
	}


	private View GetView()
	{
		findviews();
		setListener();
		return layout;
	}
	

	private void findviews()
	{
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);
	}

	private void setListener()
	{
		if (layout == null) return;
		
	}

}
