/*
 * Holds one radio from the XML response. convertMusicList reads id, name, picurl, total, desc,
 * creationtime and songs, whose entries must be numeric id strings, and reads none of the
 * remaining fields.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.util.List;

public class Xml_Radio {
	public int id;
	public int type;
	public String name;
	public String picurl;
	public int total;
	public int fetchtotal;
	public int startpos;
	public String heat;
	public String desc;
	public String creationtime;
	public Xml_Related related;
	public List<String> songs;
	public List<String> artistnames;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Radio.class, this);
	}

}
