/*
 * Builds a small-style reminder dialog that shows up to three lines of text and can show cancel
 * and help buttons. Each BulidDialog call inflates a new layout, stores its arguments, fills the
 * views, creates the Dialog and only then attaches the listeners. That order matters because
 * setListener registers its dismiss listener on the dialog field. Calling BulidDialog again
 * replaces the layout and the dialog held by this object.
 */
package com.daldarex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldarex.android.R;

public class Dialog_PayRemind 
{
	private Context context;	
	private Dialog dialog = null;		
	private View layout;	
	/**
	 * The tag is taken from Dialog_About, so this class's log lines appear under that tag.
	 */
	private static final String TAG =Dialog_About.class.getSimpleName();	
	private String[] content = null;
	private Button bt_cancle = null;
	private Button bt_help = null;
	private boolean showCancelButton = false;
	private boolean showHelpButton = false;
	
	public Dialog_PayRemind(Context context){
		Log.d(TAG, "开始启动Dialog_PayRemind："
				+ Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0 + "M");
		
		this.context = context;
	}
	
	private void initView(String[] content, boolean showCancelButton, boolean showHelpButton){
		this.layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_pay_remind, null);
		this.content = content;
		this.showCancelButton = showCancelButton;
		this.showHelpButton = showHelpButton;
		findView();
	}
	
	/**
	 * content, e.g. a three-item string array, fills the text rows in order. The two flags decide
	 * whether the cancel and help buttons are made visible.
	 */
	public Dialog BulidDialog(String[] content, boolean showCancelButton, boolean showHelpButton){
		
		initView(content, showCancelButton, showHelpButton);
		this.dialog = new Dialog(this.context, R.style.dialog_small);
		this.dialog.setContentView(this.layout);
		setListener();
		Log.d(TAG, "开始启动DialogAbout："
				+ Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0 + "M");
		return dialog;
	}
	
	private void findView(){
		TextView remindText_f = (TextView)this.layout.findViewById(R.id.dialog_remind_content_f);
		TextView remindText_s = (TextView)this.layout.findViewById(R.id.dialog_remind_content_s);
		TextView remindText_t = (TextView)this.layout.findViewById(R.id.dialog_remind_content_t);
		this.bt_cancle = (Button)this.layout.findViewById(R.id.pay_remind_cancle);
		this.bt_help = (Button)this.layout.findViewById(R.id.pay_remind_help);
		
		// The buttons are only ever made visible here. When a flag is false, the button keeps
		// whatever visibility the layout gives it.
		if(showCancelButton){
			this.bt_cancle.setVisibility(View.VISIBLE);
		}
		
		if(showHelpButton){
			this.bt_help.setVisibility(View.VISIBLE);
		}

		// A two-item array fills the first two rows and leaves the third as the layout defines it.
		// An array of length 0, or of 4 or more, sets no text at all.
		if(this.content.length==3){
			remindText_f.setText(this.content[0]);
			remindText_s.setText(this.content[1]);
			remindText_t.setText(this.content[2]);
		}else if(this.content.length==2){
			remindText_f.setText(this.content[0]);
			remindText_s.setText(this.content[1]);
		}else if(this.content.length==1){
			remindText_f.setText(this.content[0]);
		}
	}
	
	private void setListener(){
		// Cancel closes the dialog that the latest BulidDialog call created.
		bt_cancle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(Dialog_PayRemind.this.dialog!=null){
					Dialog_PayRemind.this.dialog.cancel();
				}
			}
		});
		
		// The help button's click is attached but does nothing.
		bt_help.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
			}
		});
		
		// On dismiss, the dialog is also cancelled and a garbage collection is requested.
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.cancel();
				System.gc();
			}
		});
	}
}
