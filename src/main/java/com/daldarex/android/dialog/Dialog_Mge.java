/*
 * Shows a message in the dialog_message layout with a single confirm button. Both confirm and a
 * Back key-down end the whole app by stopping the music service and killing the process. Confirm
 * first closes statistics and sleeps 200 ms; Back skips both of those steps. The message text is
 * set while the view is inflated and wired, so a view re-inflated in BulidDialog also shows it.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;

/**
 * 退出对话框
 */
public class Dialog_Mge
{
	private Context context;
	private View layout;
	private Dialog dialog;
	private static final String TAG =Dialog_Mge.class.getSimpleName();
	
	private int lastPosition = -1;	
	private Handler handler = new Handler();
	
	private Button confirm;
	private TextView textView;
	private String message;
	
	public Dialog_Mge(Context context,String message)
	{
		this.context = context;
		this.message = message;
		layout = GetView();
	}

	public Dialog BulidDialog()
	{
		Dialog_Mge.this.dialog = new Dialog(this.context, R.style.dialog_exit);
		// A view a dialog built before still holds is left to it; this dialog gets its own.
		if (layout.getParent() != null)
			layout = GetView();
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				boolean result = false;
				// Only the Back key's ACTION_DOWN is taken. Back's key-up and every other key
				// return false, so the dialog's default key handling still applies to them.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
						//退出本软件,关闭服务									
						DaldaRexApplication.myContext.stopService(new Intent(HycsConst.ACTION_MUSICSERVICE));
								
						//完全退出本应用
						android.os.Process.killProcess(android.os.Process.myPid()); 
						System.exit(0);
						result = true;
				}
				return result;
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
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		textView = (TextView) layout.findViewById(R.id.txt_info);
		confirm =(Button)layout.findViewById(R.id.exit_confirm);
		confirm.requestFocus();
	}

	private void setListener()
	{
		if (layout == null) return;
		
		// The text is set here, not in findviews, but it still runs on every inflation because
		// GetView always calls both methods.
		if(textView!=null)
			textView.setText(message);
		
		// Unlike Dialog_Exit, this confirm button's exit path does not depend on any cancel
		// button.
		if(confirm!=null)
			confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A click before BulidDialog has run finds dialog null and does nothing.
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
