/*
 * Holds one song parsed from the XML response, with nested artists, albums and media lists that
 * convertSong converts recursively. convertSong does not read primary or match.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;
import java.util.List;

public class Xml_Song implements Serializable {

	public int id;
	public String title;
	public List<Xml_Artist> artists;
	public String mediaurl;
	public String lyricurl;
	public int playlength;
	public int maxbitrate;
	public List<Xml_Album> albums;
	public String albumpicurl;
	public String globalheat;
	public String artistpicurl;
	public List<Xml_MediaList> medialists;

	public String arranger;
	public String composer;
	public String genre;

	public String language;
	public String lyricist;
	public String producer;
	public String publishdate;
	public String primary;
	public String match;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(Xml_Song.class, this);
	}

	// equals method
	@Override
	public boolean equals(Object obj) {
		// Two songs are equal when they share a positive id, or share any id and this song's
		// non-null mediaurl equals the other's. Two songs with id 0 and the same mediaurl are
		// equal, while a song with id 0 and a null mediaurl equals nothing.
		boolean ret = false;
		if (obj != null && obj instanceof Xml_Song) {
			Xml_Song tmp = (Xml_Song) obj;
			if (this.id > 0 && this.id == tmp.id) {
				ret = true;
			}
			if (this.id == tmp.id && this.mediaurl != null && this.mediaurl.equals(tmp.mediaurl)) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Every instance shares this hash, so hash-based collections tell songs apart only through
		// equals.
		return 122222;
	}
}
