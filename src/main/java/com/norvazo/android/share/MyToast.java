/*
 * Builds toasts with a custom layout. The text overload inflates R.layout.mytoast, puts the text
 * into its TextViewInfo view and returns a plain Toast that the caller must still show. The
 * resource-id overload resolves the string and delegates to it.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarex.android.R;

public class MyToast  extends Toast{

	public MyToast(Context context) {
		super(context);
	}
	public static Toast makeMyToast( Context context, CharSequence text, int duration ){
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.mytoast, null);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setDuration(duration);
		// Fails with a cast or null error if the layout lacks a TextView with this id.
		TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
		tv.setText(text);
		return toast;
	}
	public static Toast makeMyToast(Context context, int resid, int duration){
		// Loads the string from resources so the text overload does the layout work.
		String text = context.getResources().getString(resid);
		return makeMyToast(context, text, duration);
	}
	
	
}
