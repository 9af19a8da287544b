/*
 * Parses a CUE sheet file line by line into an MCue that holds header fields and an ordered list
 * of MTrack entries, with times in whole seconds. getCueFromFile detects the charset and
 * classifies each line by substring. Setters then pull quoted text or times out of the raw line.
 * After reading, each track's end time is copied from the next track's start time, so the tracks
 * must already be in file order.
 */
package com.norvazo.android.business.musicapi.dao;

import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.util.HYCSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CueDao {
	
	/**
	 * Any read or parse failure is rethrown as HycsAppException with the original as cause.
	 */
	public static MCue getCueFromFile(File file){
		InputStream is = null;
		try {
			MCue cue = new MCue();
			cue.setFilePath(file.getAbsolutePath());
			// The charset is detected on a separate stream, so a second stream is opened below to
			// read the file from its start.
			String charset = HYCSUtil.getCharset(new FileInputStream(file));
			is = new FileInputStream(file);
			// true while still reading the sheet header, before the first TRACK line
			boolean inHeader = true;
			String line;
			int i=0;
			MTrack track = null;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,charset));
				while ((line = reader.readLine()) != null) {
					// The checks run in this order, so a header line that contains both PERFORMER
					// and TITLE sets only the author.
					if(inHeader && line.contains("PERFORMER")){
						 cue.setAuthorName(line);
					}
					else if(inHeader && line.contains("TITLE")){
						cue.setTitle(line);
					}
					else if(inHeader && line.contains("FILE")){
						cue.setFileName(line);
					}
					else if(line.contains("TRACK")){
						inHeader = false;
						track = new MTrack();
						track.trackNum = i;
						i++;
					}
					else if(!inHeader && line.contains("TITLE")){
						track.setTitle(line);
					}
					else if(!inHeader && line.contains("PERFORMER")){
						track.setAuthorName(line);
					}
					else if(!inHeader && line.contains("INDEX")){
						// Every INDEX line sets the start time, so the last one wins (INDEX 01
						// after a pregap INDEX 00). The track is listed once.
						track.setStartTime(line);
						if(!cue.getTracks().contains(track)) cue.addTrack(track);
					}
				}
			} catch (Exception e) {
				throw new HycsAppException("",e);
			}finally{
				is.close();
			}
			
			// Each track except the last ends where the next one starts, and the last keeps
			// endTime 0. For example, starts 0, 205 and 410 give ends 205, 410 and 0.
			if(cue.getTracks() != null){
				List<MTrack> tracks = cue.getTracks();
				int size = tracks.size();
				for(int j=0; j < size - 1;j++){
					MTrack t = tracks.get(j);
					int endTime = tracks.get(j + 1).getStartTime();
					t.setEndTime(endTime);
				}
			}
			return cue;
		} catch (Exception e) {
			throw new HycsAppException("",e);
		}
	}
	
	/**
	 * The tracks list starts empty, so getTracks never returns null.
	 */
	public static class MCue{
		private String authorName;
		private String fileName;
		private String title;
		private String filePath;
		private List<MTrack> tracks = new ArrayList<CueDao.MTrack>();
		
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public String getTitle() {
			return title;
		}
		/**
		 * Keeps the text from the first to the last double quote, quotes included: TITLE "Blue
		 * Sky" stores "Blue Sky" with its quotes. A line without quotes leaves the field
		 * unchanged, and a null argument is swallowed by the catch.
		 */
		public void setTitle(String title) {
			try {
				Pattern p = Pattern.compile("\".*\"");
				Matcher m = p.matcher(title);
				if(m.find()){
					this.title = m.group();
				}
			} catch (Exception e) {
			}
		}
		public String getAuthorName() {
			return authorName;
		}
		public void setAuthorName(String authorName) {
			try {
				Pattern p = Pattern.compile("\".*\"");
				Matcher m = p.matcher(authorName);
				if(m.find()){
					this.authorName = m.group();
				}
			} catch (Exception e) {
			}
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			try {
				Pattern p = Pattern.compile("\".*\"");
				Matcher m = p.matcher(fileName);
				if(m.find()){
					this.fileName = m.group();
				}
			} catch (Exception e) {
			}
		}
		public List<MTrack> getTracks() {
			return tracks;
		}
		public void addTrack(MTrack track) {
			this.tracks.add(track);
		}
		public String toString(){
			StringBuffer buffer = new StringBuffer();
			buffer.append("title=" + title + "\n");
			buffer.append("authorName=" + authorName + "\n");
			buffer.append("fileName=" + fileName + "\n");
			for(MTrack t : tracks){
				buffer.append("trackNum="+t.trackNum);
				buffer.append(" title=" + t.title);
				buffer.append(" authorName=" + t.authorName);
				buffer.append(" startTime=" + t.startTime);
				buffer.append(" endTime=" + t.endTime + "\n");
			}
			return buffer.toString();
		}
	}
	
	public static class MTrack{
		private int trackNum;
		private String title;
		private String authorName;
		private int startTime;
		private int endTime;
		
		public int getEndTime() {
			return endTime;
		}
		public void setEndTime(int endTime) {
			this.endTime = endTime;
		}
		public int getTrackNum() {
			return trackNum;
		}
		public void setTrackNum(String line) {
			try {
				Pattern p = Pattern.compile("\\s.*\\s");
				Matcher m = p.matcher(line);
				if(m.find()){
					trackNum = Integer.parseInt(m.group());
				}
			} catch (Exception e) {
			}
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			try {
				Pattern p = Pattern.compile("\".*\"");
				Matcher m = p.matcher(title);
				if(m.find()){
					this.title = m.group();
				}
			} catch (Exception e) {
			}
		}
		public String getAuthorName() {
			return authorName;
		}
		public void setAuthorName(String authorName) {
			try {
				Pattern p = Pattern.compile("\".*\"");
				Matcher m = p.matcher(authorName);
				if(m.find()){
					this.authorName = m.group();
				}
			} catch (Exception e) {
			}
		}
		public int getStartTime() {
			return startTime;
		}
		/**
		 * Reads the first two colon-terminated digit runs as minutes and seconds and ignores the
		 * frames: INDEX 01 03:25:40 gives 3*60+25 = 205. Each run must have two digits, because
		 * substring(0,2) keeps only the first two characters. A run like 3: fails in parseInt, and
		 * the exception is swallowed, leaving startTime unchanged.
		 */
		public void setStartTime(String startTime) {
			try {
				Pattern p = Pattern.compile("\\d*[:]");
				Matcher m = p.matcher(startTime);
				int minute = 0;
				int second = 0;
				if(m.find()){
					minute = Integer.parseInt(m.group().substring(0,2));
				}
				if(m.find()){
					second = Integer.parseInt(m.group().substring(0,2));
				}
				this.startTime = minute * 60 + second;
			} catch (Exception e) {
			}
		}
		
	}
}
