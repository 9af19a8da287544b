/*
 * One media entry of a song; getAllSongType maps mediatype to a song type and copies bitrate.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

public class Xml_MediaList {
	public int mediatype;
	public int bitrate;
	
	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_MediaList.class, this);
	}

}
