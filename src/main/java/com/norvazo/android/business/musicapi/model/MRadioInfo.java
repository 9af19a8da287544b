/*
 * Holds radio station details as public fields, all strings except id. Unlike the other model
 * classes it does not implement Serializable.
 */
package com.norvazo.android.business.musicapi.model;

import com.norvazo.android.util.HYCSUtil;

/**
 * 电台详情
 * 
 */
public class MRadioInfo {
	public int id;
	public String name;
	public String tm;
	public String ralId;
	public String pt;
	public String picurl;
	public String ralName;
	public String dev;
	public String desc;
	public String loId;
	public String loName;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(MRadioInfo.class, this);
	}
}
