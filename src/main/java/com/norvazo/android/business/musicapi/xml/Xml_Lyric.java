/*
 * Holds one lyric record from the XML response; convertLyric copies id, songid, songname,
 * artistname, albumname and lyricfile into an MLyric and drops the rest.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

public class Xml_Lyric {
	public int id;
	public String importbatchid;
	public int songid;
	public String songname;
	public String artistname;
	public String albumname;
	public String languageid;
	public String match;
	public String createtime;
	public String updatetime;
	public String lyricfile;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Lyric.class, this);
	}

}
