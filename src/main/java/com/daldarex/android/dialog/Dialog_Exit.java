/*
 * Builds an exit confirmation dialog from the dialog_exit layout. Cancel closes the dialog.
 * Confirm closes statistics, waits 200 ms, stops the music service and kills the process. The
 * constructor inflates the view and attaches the listeners once, and BulidDialog wraps that view
 * in a new Dialog on each call. Both listeners act on the dialog field, which is whichever dialog
 * was built last.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norvazo.android.HycsConst;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;

/**
 * 退出对话框
 */
public class Dialog_Exit
{
	private Context context;
	private View layout;
	private Dialog dialog;
	private static final String TAG =Dialog_Exit.class.getSimpleName();
	
	private int lastPosition = -1;	
	private Handler handler = new Handler();
	
	private Button confirm,cancle;
	
	public Dialog_Exit(Context context)
	{
		this.context = context;
		layout = GetView();
	}

	public Dialog BulidDialog()
	{
		Dialog_Exit.this.dialog = new Dialog(this.context, R.style.dialog_exit);
		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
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
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
		
		confirm =(Button)layout.findViewById(R.id.exit_confirm);
		// Giving confirm focus at inflation makes it the button selected first when the dialog
		// opens.
		confirm.requestFocus();
		cancle =(Button)layout.findViewById(R.id.exit_cancle);
	}

	private void setListener()
	{
		if (layout == null) return;
		
		if(cancle!=null)
			cancle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// dialog stays null until BulidDialog has run, so a click before then does
					// nothing.
					if(dialog!=null)
						dialog.cancel();
				}
			});
		
		if(confirm!=null)
			confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The steps are ordered: statistics are closed and given 200 ms before the
					// service is stopped and the process is ended.
					if(dialog!=null)
					{
						//统计,关闭
						Cwtv_StatisticUtil.close();
						
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						//退出本软件,关闭服务									
						DaldaRexApplication.myContext.stopService(new Intent(HycsConst.ACTION_MUSICSERVICE));
								
						//完全退出本应用
						android.os.Process.killProcess(android.os.Process.myPid()); 
						System.exit(0);
					
					}
				}
			});
	}

}
