/*
 * Holds one artist parsed from the XML response, with nested lists of similar artists, albums and
 * several song lists. convertArtist copies every scalar field into an MArtist and converts each
 * list, with bcrings and opus handled like the other song lists. toString delegates to
 * HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;
import java.util.List;

public class Xml_Artist implements Serializable {

	public int id;
	public String picurl;
	public String name;
	public String pitch;// 音域
	public String detailregion; // 籍贯
	public String organ;
	public String instrument;
	public String bornarea; // 出生地
	public String constellation;// 星座
	public String activeage;
	public String heat;
	public String globalheat;
	public String birthday;
	public String bloodtype; // 血型
	public String stagename;
	public String description;
	public String region; // 地区
	public String weight; // 体重
	public String height; // 身高
	public String sex; // 性别

	public List<Xml_Artist> similarartists; // 相似歌手
	public List<Xml_Album> allalbums; // 该歌手所有专辑
	public List<Xml_Song> allsongs; // 该歌手所有单曲
	public List<Xml_Song> bcrings;
	public List<Xml_Song> opus;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Artist.class, this);
	}

}
