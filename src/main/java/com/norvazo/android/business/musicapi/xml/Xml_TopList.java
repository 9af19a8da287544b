/*
 * Holds one top list parsed from the XML response, which convertMusicList turns into a MusicList
 * of type TopList. Equality checks id, total and updatenum, and checks name, picurl, description
 * and updatetime ignoring case; fetchtotal and songs are not compared.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.util.List;

/**
 * TopList Response model
 *
 */
public class Xml_TopList {

	public int id;
	public String name;
	public String description;
	public String picurl;
	public String updatetime;
	public int updatenum;
	public int total;
	public int fetchtotal;

	public List<Xml_Song> songs;

	@Override
	public boolean equals(Object o) {
		boolean ret = true;
		if (o == this) {
			ret = true;
		} else if (o == null) {
			ret = false;
		} else if (o instanceof Xml_TopList) {
			Xml_TopList tmp = (Xml_TopList) o;
			if (this.id != tmp.id) {
				ret = false;
			} else if (!justEquals(this.name, tmp.name)) {
				ret = false;
			} else if (this.total != tmp.total) {
				ret = false;
			} else if (!justEquals(this.picurl, tmp.picurl)) {
				ret = false;
			} else if (!justEquals(this.description, tmp.description)) {
				ret = false;
			} else if (!justEquals(this.updatetime, tmp.updatetime)) {
				ret = false;
			} else if (this.updatenum != tmp.updatenum) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Every instance returns the same constant, so equal top lists always share a hash;
		// Xml_Category returns this same value.
		return 124433;
	}

	private boolean justEquals(String obj, String newObj) {
		// Null equals only null; non-null strings compare ignoring case, so "Rock" matches "ROCK".
		return (obj == null) ? (newObj == null) : obj.equalsIgnoreCase(newObj);
	}

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_TopList.class, this);
	}

}
