/*
 * Holds one category parsed from the XML response, which convertMusicList turns into a MusicList
 * of type Category. Equality compares id and total, and compares name, picurl and description
 * ignoring case; fetchtotal and songs are not compared. hashCode returns one constant for every
 * instance, which keeps it consistent with that equals.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;
import java.util.List;

public class Xml_Category implements Serializable {

	public int id;
	public String name;
	public String picurl;
	public String description;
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
		} else if (o instanceof Xml_Category) {
			Xml_Category tmp = (Xml_Category) o;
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
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return 124433;
	}

	/**
	 * Null matches only null; otherwise "Pop" and "POP" match.
	 */
	private boolean justEquals(String obj, String newObj) {
		return (obj == null) ? (newObj == null) : obj.equalsIgnoreCase(newObj);
	}

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Category.class, this);
	}

}
