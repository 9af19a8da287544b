/*
 * Serializable playlist record holding metadata, a source type and a song list, filled by DAOs or
 * by local folder scans. Each getSongs() call stamps the list's musicType onto every song.
 * setPicurl() rewrites image URLs as they are stored. Equality compares fields, ignores case for
 * strings, and leaves out tag, musicType and songs.
 */
package com.norvazo.android.business.musicapi;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MusicList implements Serializable {

	private int id;

	private String name;

	private String description;

	private String picurl;

	private String updatetime;

	private int total;

	private String tag;

	private Enum_MusicListType musicType;

	private List<Song> songs;

	public enum Enum_MusicListType {
		TopList, Category, Radio, Local, Trace,
		Custom,//用户自定义
		test,//用于测试
		Upnp//remote list
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		// Null or empty URLs are ignored, leaving any earlier picurl in place.
		if (!TextUtils.isEmpty(picurl)) {
			this.picurl = changeToRightUrl(picurl);
		}
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}

	public List<Song> getSongs() {
		
		/**
		 * 将musicType传递给每一个歌曲，标志该列表来源于哪儿
		 */
		if (this.songs != null) {
			for (Song s : this.songs) {
				// This overwrites each song's type on every call, so a song shared between lists
				// takes the type of whichever list read it last.
				s.setMusicType(this.getMusicType());
			}
		}
		return this.songs;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Enum_MusicListType getMusicType() {
		return musicType;
	}

	public void setMusicType(Enum_MusicListType musicType) {
		this.musicType = musicType;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = true;
		
		if(o == this){
			ret = true;
		} else if(o == null){
			ret =  false;
		} else if( o instanceof MusicList){
			MusicList tmp = (MusicList)o;
			
			if(this.id != tmp.id){
				ret = false;
			}else if(!justEquals(this.name , tmp.name)){
				ret = false;
			}else if(this.total != tmp.total){
				ret = false;
			}else if(!justEquals(this.picurl , tmp.picurl)){
				ret = false;
			}else if(!justEquals(this.description , tmp.description)){
				ret = false;
			}else if(!justEquals(this.updatetime , tmp.updatetime)){
				ret = false;
			}
		} else{
			ret =  false;
		}
		
		return ret;
	}
	
	@Override
	public int hashCode(){
		// A constant hash stays consistent with equals for any field values, since every instance
		// hashes alike.
		return 124433;
	}

	private boolean justEquals(String obj,String newObj){
		// Two nulls match, and a null never matches a non-null. Otherwise the comparison ignores
		// case.
		return obj == null ? newObj == null : obj.equalsIgnoreCase(newObj);
	}
	
	@Override
	public String toString() {
		return "MusicList :[" + "id=" + this.getId() + ",name="
				+ this.getName() + ",Enum_MusicListType="
				+ this.getMusicType() + ",description="
				+ this.getDescription() + ",picurl=" + this.getPicurl()
				+ ",updatetime=" + this.getUpdatetime() + ",total="
				+ this.getTotal() + ",tag=" + this.getTag();
	}
	

	
   /**
	*  将图片地址由mbm格式替换为png格式
	* @param oldUrl 
	* @return
	*/
	private static String changeToRightUrl(String oldUrl){
		return oldUrl.replaceFirst("mbm", "png_40").replaceFirst(".mbm", "_40.png");
	}
}
