/*
 * Holds a cue file's title, author and file name; nested Track describes one track.
 */
package com.norvazo.android.business.musicapi.model;

/**
 * cue文件信息
 * 
 */
public class MCue {
	public String title;
	public String authorName;
	public String fileName;

	public static class Track {
		public String title;
		public String authorName;
		public int trackNum;
		public int startTime;
	}
}
