/*
 * Holds a song's lyric record as public fields and is Serializable; toString delegates to
 * HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.business.musicapi.model;

import com.norvazo.android.util.HYCSUtil;

import java.io.Serializable;

/**
 * 歌词的详细情况
 * 
 */
public class MLyric implements Serializable {
	public int id;
	public String songname;
	public int songid;
	public String albumname;
	public String artistname;
	public int total;
	public String lyricfile;

	@Override
	public String toString() {
		return HYCSUtil.ConvertClassToString(MLyric.class, this);
	}
}
