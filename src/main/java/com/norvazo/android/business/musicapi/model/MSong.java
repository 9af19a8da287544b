/*
 * Holds a song's metadata as a Serializable record with public fields. It defines equality by song
 * id and media URL rather than by object identity.
 */
package com.norvazo.android.business.musicapi.model;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;

/**
 * 歌曲信息
 * 
 */
public class MSong implements Serializable {
	public int id;
	public String title;
	public String producer;
	public String lyricist;
	public String composer;
	public String arranger;
	public String genre;
	public String language;
	public String publishdate;
	public int playlength;
	public int maxbitrate;
	public String mediaurl;
	public String lyricurl;
	public String albumpicurl;
	public String artistpicurl;
	public String globalheat;
	public String localMediaUrl; // 本地化路径

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(MSong.class, this);
	}

	/**
	 * 如果id大于0且一样，或者id和mediaurl都一样，说明是一样的
	 * 
	 * @param o
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o != null && o instanceof MSong) {
			MSong tmp = (MSong) o;
			// Matching positive ids alone are enough.
			if (this.id > 0 && this.id == tmp.id) {
				ret = true;
			}
			// Equal ids that are zero or negative also match when both mediaurls are equal and
			// non-null; for example, two songs with id 0 and the same mediaurl are equal.
			if (this.id == tmp.id && this.mediaurl != null && this.mediaurl.equals(tmp.mediaurl)) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// A constant keeps hashCode consistent with equals under both rules, so every MSong shares
		// one hash value.
		return 122222;
	}
}
