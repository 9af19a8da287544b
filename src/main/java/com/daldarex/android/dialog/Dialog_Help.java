package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.daldarex.android.R;

/**
 * 帮助对话框
 */
public class Dialog_Help
{
	private Context context;
	private View layout;
	private Dialog dialog;
	private static final String TAG =Dialog_Help.class.getSimpleName();
	
	private int lastPosition = -1;	
	private Handler handler = new Handler();
	
	@SuppressWarnings("deprecation")
	public Dialog_Help(Context context)
	{
		// Logs native heap in megabytes. For example, 4194304 bytes logs as 4.0M.
		Log.d(TAG,"开始启动Dialog_help："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
		this.context = context;
		layout = GetView();
	}

	public Dialog BulidDialog()
	{
		// A new Dialog is created on each call; the first wraps the view inflated in the constructor.
		Dialog_Help.this.dialog = new Dialog(this.context, R.style.dialog_help);

		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		Log.d(TAG,"开始启动Dialog_help："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
		
		//任意按键关闭对话框
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Any key event, key-up and Back included, dismisses the dialog. Returning true
				// consumes it, so the Activity beneath never receives it.
				dialog.dismiss();
				return true;
			}
		});
		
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
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
	}

	private void setListener()
	{
		if (layout == null) return;
		
	}

}
