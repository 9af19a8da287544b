/*
 * Holds a search result with a result count plus song and lyric lists, which convertSongs and
 * convertLyric can turn into model objects.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.util.List;

public class Xml_Searchresponse {
	public int resultnum;
	public String song;
	public List<Xml_Song> songs;
	public List<Xml_Lyric> lyrics;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Searchresponse.class, this);
	}

}
