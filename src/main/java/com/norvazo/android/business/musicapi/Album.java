package com.norvazo.android.business.musicapi;

import com.norvazo.android.business.musicapi.dao.AlbumDao;
import com.norvazo.android.business.musicapi.model.MAlbum;

import java.io.Serializable;
import java.util.List;

public class Album implements Serializable {

	/**
	 * 专辑简单信息
	 */
	private MAlbum album;

	/**
	 * 专辑包括的艺术家信息
	 */
	private List<Artist> artists;
	
	/**
	 * 专辑包括的歌曲信息
	 */
	private List<Song> songs;
	
	public Album(){}
	
	public Album(MAlbum album){
		this.album = album;
	}
	
	/**
	 * @return the album
	 */
	public MAlbum getmAlbum() {
		return album;
	}

	/**
	 * @param album the album to set
	 */
	public void setmAlbum(MAlbum album) {
		this.album = album;
	}

	/**
	 * @return the artists
	 */
	public List<Artist> getArtists() {
		return artists;
	}

	/**
	 * @param artists the artists to set
	 */
	public void setArtists(List<Artist> artists) {
		this.artists = artists;
	}
	
	/**
	 * @return the songs
	 */
	public List<Song> getSongs() {
		return songs;
	}

	/**
	 * @param songs the songs to set
	 */
	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
	
	/**
	 * Looks up this album's id and returns the first match as a new Album, leaving this one
	 * unchanged. Returns null when no MAlbum is set or the lookup finds nothing.
	 */
	public Album getAlbumDetails(){
		Album album = null;
		
		if(this.album!=null){
		List<Album> als = AlbumDao.getAlbumByIds(this.album.id);
		
		if( als!= null && als.size()>0 )
		  album = als.get(0);
		}
		return album;
	}
}
