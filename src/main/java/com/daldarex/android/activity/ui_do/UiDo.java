/*
 * Shows prompts about paying on the given activity. One method shows a long toast when
 * cloud_sync_mark is 0 and the user is not VIP, returning whether it did so. The other builds a
 * pay reminder dialog from the payToplay string array, with the cancel button shown and the help
 * button left hidden.
 */
package com.daldarex.android.activity.ui_do;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.norvazo.android.share.MyToast;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_PayRemind;

public class UiDo
{
	private Activity mActivity = null;
	
	public UiDo(Activity mActivity)
	{
		this.mActivity = mActivity;
	}
	
	/**
	 * 是否显示提示擦
	 */
	public boolean isShowFavRemindToast()
	{
		if(DaldaRexConfig.cloud_sync_mark==0 && !DaldaRexConfig.isVIP)
		{
			//显示toast
			String content = mActivity.getResources().getString(R.string.payed_remain_vipown);
			MyToast.makeMyToast(mActivity, content, Toast.LENGTH_LONG).show();
			// true tells the caller that the reminder toast was shown.
			return true;
		}
		return false;
	}
	
	public void showPayToplayDialog()
	{
		Dialog_PayRemind dialog_PayRemind =new Dialog_PayRemind(mActivity);
		//设置content
		String[] content =mActivity.getResources().getStringArray(R.array.payed_remain_payToplay);
		Dialog dialogShow =dialog_PayRemind.BulidDialog(content, true, false);
		dialogShow.show();
	}
}
