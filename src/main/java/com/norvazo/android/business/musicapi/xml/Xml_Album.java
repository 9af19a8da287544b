/*
 * Holds one album parsed from the XML response; convertAlbum copies its scalar fields into an
 * MAlbum and converts its artists and songs lists. toString delegates to
 * HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;
import java.util.List;

public class Xml_Album implements Serializable {

	public int id;
	public String name;
	public String publishdate;
	public String companyname;
	public String picurl;
	public String type;
	public String description;
	public String language;

	// 每张专辑都会有一群艺人参与
	public List<Xml_Artist> artists;

	//专辑下面的所有歌曲，不是专辑由单曲组成
	public List<Xml_Song> songs;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Album.class, this);
	}

}
