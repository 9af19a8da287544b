/*
 * Serializable artist aggregate that holds an MArtist record plus song, album and related-artist
 * lists, which callers fill through setters. getArtistDetail() is the only member that fetches
 * data. It queries ArtistDao by the wrapped record's id and returns the DAO's first Artist,
 * leaving this one unchanged.
 */
package com.norvazo.android.business.musicapi;

import com.norvazo.android.business.musicapi.dao.ArtistDao;
import com.norvazo.android.business.musicapi.model.MArtist;

import java.io.Serializable;
import java.util.List;

public class Artist implements Serializable{

	/**
	 * 艺术家基本信息
	 */
	private MArtist artist;

	/**
	 * 艺术家代表作
	 */
	private List<Song> opus;

	/**
	 * 相似的艺术家
	 */
	private List<Artist> similarartists;

	/**
	 * 艺术家铃声
	 */
	private List<Song> bcrings;

	/**
	 * 艺术家所有歌曲
	 */
	private List<Song> allsongs;

	/**
	 * 艺术家所有专辑
	 */
	private List<Album> allalbums;
	
	public Artist(){}
	public Artist(MArtist artist){
		this.artist = artist;
	}
	
	public MArtist getmArtist() {
		return artist;
	}

	public void setmArtist(MArtist artist) {
		this.artist = artist;
	}

	public List<Song> getOpus() {
		return opus;
	}

	public void setOpus(List<Song> opus) {
		this.opus = opus;
	}

	public List<Artist> getSimilarartists() {
		return similarartists;
	}

	public void setSimilarartists(List<Artist> similarartists) {
		this.similarartists = similarartists;
	}

	public List<Song> getBcrings() {
		return bcrings;
	}

	public void setBcrings(List<Song> bcrings) {
		this.bcrings = bcrings;
	}

	public List<Song> getAllsongs() {
		return allsongs;
	}

	public void setAllsongs(List<Song> allsongs) {
		this.allsongs = allsongs;
	}

	public List<Album> getAllalbums() {
		return allalbums;
	}

	public void setAllalbums(List<Album> allalbums) {
		this.allalbums = allalbums;
	}
	

	/**
	 * Returns null when no MArtist is set or the lookup yields nothing. Any results after the
	 * first are ignored.
	 */
	public Artist getArtistDetail(){
		Artist artist = null;
		
		if(this.artist!=null){
		List<Artist> artists = ArtistDao.getArtistByIds(this.artist.id);
		
		if( artists!= null && artists.size()>0 )
			artist = artists.get(0);
		}
		return artist;
	}
}
