/*
 * Holds an artist's profile as public fields, mostly strings, and is Serializable. toString
 * renders all fields through HYCSUtil.ConvertClassToString for logging.
 */
package com.norvazo.android.business.musicapi.model;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;

/**
 * 歌手信息
 * 
 */
public class MArtist implements Serializable {
	public int id;
	public String name;
	public String description;
	public String stagename;
	public String birthday;
	public String bornarea;
	public String sex;
	public String bloodtype;
	public String constellation;
	public String height;
	public String weight;
	public String region;
	public String detailregion;
	public String heat;
	public String globalheat;
	public String picurl;

	public String activeage;
	public String organ;
	public String pitch;
	public String instrument;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(MArtist.class, this);
	}
}
