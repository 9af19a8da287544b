/*
 * Holds album details as public fields and is Serializable; toString prints the fields through
 * HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.business.musicapi.model;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;

/**
 * 唱片详情
 * 
 */
public class MAlbum implements Serializable {
	public int id;
	public String name;
	public String type;
	public String description;
	public String companyname;
	public String language;
	public String publishdate;
	public String picurl;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(MAlbum.class, this);
	}
}
