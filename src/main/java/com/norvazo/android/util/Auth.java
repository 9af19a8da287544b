/*
 * Decides whether the current user gets VIP treatment while paid mode is on. It combines a stored
 * expiry flag, vendor and user remaining-day counts, and a stored "payed" flag. auth() is the
 * entry point and may hand off to premiumUserAuth(), which ends in vipDo() or normalDo(). Those
 * set the shared static DaldaRexConfig.isVIP and HycsConst.maxBitrate. The preference keys
 * "pay_out_dated" and "payed" carry state between runs, and dialogs are shown on the held
 * Activity.
 */
package com.norvazo.android.util;

import android.app.Activity;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.HycsPreferences;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_PayRemind;

public class Auth {

	/**
	 * Used for every preference read and write and as the dialog host, so it must be non-null
	 * before auth() runs.
	 */
	private Activity mActivity = null;

	public Auth(Activity activity){
		this.mActivity=activity;
	}
	
	public void auth(){
		// When pay_open is false nothing is read or written, so isVIP and maxBitrate keep whatever
		// values they already had.
		if(DaldaRexConfig.pay_open){
			// 获取过期标识
			String mans_out_dated = HycsPreferences.getString_DefaultPreference(
					mActivity, "pay_out_dated");

			// 厂商版 before 处理
			if (mans_out_dated != null && mans_out_dated.equals("expired")
					&& DaldaRexConfig.remain_days > 0)
				showPayRemindDialog();
			
			// 厂商过期或者非厂商以及非过期厂商       无论是否过期，都需要进行用户校验
			// 厂商
			if (DaldaRexConfig.manufacturers_pay) {
				// Vendor builds clear the flag, then go on to the vendor query below, which can
				// set it back to "expired".
				HycsPreferences.setString_DefaultPreference(mActivity,
						"pay_out_dated", "unexpired");
			}
			
			// 非厂商过期
			else {
				mans_out_dated = HycsPreferences.getString_DefaultPreference(
						mActivity, "pay_out_dated");
				// 是否过期
				if (mans_out_dated != null && mans_out_dated.equals("expired")) {
					// An expired non-vendor install skips the vendor query and is judged only by
					// the user's remaining days.
					premiumUserAuth(); // 用户校验
					return;
				}
			}

			// 厂商或者 非厂商不过期  进来
			DaldaRexConfig.remain_days = queryVendorRemainDays(); // 厂商授权量
			// 判断网络授权量
			if (DaldaRexConfig.remain_days <= 0) {
				// 修改过期标识
				HycsPreferences.setString_DefaultPreference(mActivity,
						"pay_out_dated", "expired");

			}
			// 判断用户授权量
			premiumUserAuth();
		}
	}
	
	/**
	 * @TODO  判断用户授权
	 */
	private void premiumUserAuth(){
		
		// 获取之前是否过期
		String mans_out_dated = HycsPreferences.getString_DefaultPreference(mActivity, "pay_out_dated");
		// 获取之前是否支付
		String payed_su = HycsPreferences.getString_DefaultPreference(mActivity, "payed");
		
		// Only an expired flag triggers the user-day query; with any other value, including null,
		// the user goes straight to vipDo().
		if(mans_out_dated!=null && mans_out_dated.equals("expired")){
			DaldaRexConfig.remain_days = queryUserRemainDays();
			// 支付成功
			if (DaldaRexConfig.remain_days > 0) {
				// With remain_days 5 and remain_last_day 7, vipDo() shows the expiry reminder
				// first, then the purchase-success dialog below may follow.
				vipDo();
				// 是否已经提醒过！！
				if (payed_su != null && payed_su.equals("false")) {
					// payed becomes "false" only through normalDo(), so the success dialog shows
					// once after a lapse: the next positive result flips it to "true" and later
					// runs skip it.
					HycsPreferences.setString_DefaultPreference(mActivity,
							"payed", "true"); // vip提醒标识
					showPayedSuccessDialog(); // 购买成功
				}
			}
			// 支付失败
			else {
				normalDo();
			}
		}else{
			// 未过期
			vipDo();
		}
	}
	
	/**
	 * @TODO  vip 操作 
	 */
	public void vipDo(){
		// 未过期   VIP
		DaldaRexConfig.isVIP = true;
		// VIP raises the bitrate cap to 320, while normalDo() uses 128. The reminder fires only
		// when 0 < remain_days <= remain_last_day, e.g. 3 days left with a limit of 7.
		HycsConst.maxBitrate = 320;
		// vip 提醒
		if (DaldaRexConfig.remain_days > 0
				&& DaldaRexConfig.remain_days <= DaldaRexConfig.remain_last_day)
			showPayRemindDialog();
	}
	
	/**
	 * @TODO 普通用户操作
	 */
	private void normalDo(){
		DaldaRexConfig.isVIP = false;
		HycsConst.maxBitrate = 128;
		// Resetting payed to "false" arms the one-time purchase-success dialog in
		// premiumUserAuth().
		HycsPreferences.setString_DefaultPreference(mActivity,
				"payed", "false");
	}
	
	/**
	 * @TODO 厂商授权量查询
	 */
	private int queryVendorRemainDays(){
		int queryVendorRemainDays = 0;
		//TODO:  获取厂商授权量
		return queryVendorRemainDays;
	}

	/**
	 * @TODO 用户授权量查询
	 */
	private int queryUserRemainDays(){
		int queryUserRemainDays = 0;
		//TODO:  获取用户授权量
		return queryUserRemainDays;
	}
	
	/**
	 * @TODO 到期提醒
	 */
	private void showPayRemindDialog() {
		Dialog_PayRemind payRemind = new Dialog_PayRemind(mActivity);

		String[] content = mActivity.getResources().getStringArray(
				R.array.payed_remain_exprie);
		// The first entry of the array is a format string that is filled with the end date.
		content[0] = String.format(content[0], DaldaRexConfig.data_end);

		payRemind.BulidDialog(content, true, true).show();
	}

	/**
	 * @TODO 支付成功提醒
	 */
	private void showPayedSuccessDialog() {
		Dialog_PayRemind payRemind = new Dialog_PayRemind(mActivity);

		String[] content = mActivity.getResources().getStringArray(
				R.array.payed_remain_payedsuccess);
		// Only the third entry is formatted here; it takes the begin date, then the end date, in
		// that order.
		content[2] = String.format(content[2], DaldaRexConfig.date_begin,
				DaldaRexConfig.data_end);

		payRemind.BulidDialog(content, true, false).show();
	}
}
