package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.daldarex.android.R;

/**
 * 我的音乐帮助说明对话框
 */
public class Dialog_MyMusicHelp
{
	private Context context;
	private View layout;
	private Dialog dialog;
	private static final String TAG =Dialog_MyMusicHelp.class.getSimpleName();
	
	private int lastPosition = -1;	
	private Handler handler = new Handler();
	
	@SuppressWarnings("deprecation")
	public Dialog_MyMusicHelp(Context context)
	{
		// Logs native heap in megabytes. For example, 1048576 bytes logs as 1.0M.
		Log.d(TAG,"开始启动Dialog_help："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
		this.context = context;
		// The view is inflated in the constructor for the first dialog BulidDialog builds.
		layout = GetView();
	}

	public Dialog BulidDialog()
	{
		// Each call creates a new Dialog with the dialog_help style.
		Dialog_MyMusicHelp.this.dialog = new Dialog(this.context, R.style.dialog_help);

		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		Log.d(TAG,"开始启动Dialog_help："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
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
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_mymusichelp, null);
	}

	private void setListener()
	{
		if (layout == null) return;
		
	}

}
