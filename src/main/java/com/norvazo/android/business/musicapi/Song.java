/*
 * Wraps one track record (MSong) together with its artist and album lists and the list of
 * encodings available for it, and turns the record's relative paths into full image, lyric and
 * media URLs using the server constants in HycsConst. getMediaUrl depends on getSongType, which
 * ranks the available encodings and picks one. It uses that encoding's directory prefix and file
 * suffix to rewrite the stored path, unless the track is local or from a Upnp list. getDetail
 * reloads the record through SongDao and replaces the wrapped MSong in place. The nested enum and
 * SongType describe each encoding and its bit rate.
 */
package com.norvazo.android.business.musicapi;

import android.text.TextUtils;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.business.musicapi.model.MSong;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Song implements java.io.Serializable {

	private static String logTag = Song.class.getSimpleName();

	/**
	 * When true, getMediaUrl returns MSong.localMediaUrl instead of building a server URL.
	 */
	private boolean isLocal = false;
	private MSong mSong;
	private List<Artist> artists;
	private List<Album> albums;

	/**
	 * Encodings this track is offered in; when null or empty, getSongType falls back to MP3 at the
	 * default bit rate of 128.
	 */
	private List<SongType> songTypeAll;
	/**
	 * A value of Upnp makes getMediaUrl return the stored mediaurl without adding a server prefix
	 * or changing the suffix.
	 */
	private MusicList.Enum_MusicListType musicType;
	private String tag;

	public Song() {
	}

	public Song(MSong mSong) {
		this.mSong = mSong;
	}

	/**
	 * Lazily creates an empty MSong so this getter never returns null; the other getters test
	 * mSong for null and do not create one.
	 */
	public MSong getmSong() {
		if (mSong == null) {
			mSong = new MSong();
		}
		return mSong;
	}

	public void setmSong(MSong mSong) {
		this.mSong = mSong;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Looks the track up by the current id; on success this object adopts the fetched MSong so
	 * later getters see full detail. Returns null when there is no record or the lookup finds
	 * nothing, and in that case this object keeps its current data.
	 */
	public Song getDetail() {

		Song song = null;
		if (mSong != null) {
			song = SongDao.getSongById(mSong.id);
			if (song != null) {
				this.mSong = song.mSong;
			}
		}

		return song;
	}

	public int getId() {
		return mSong != null ? mSong.id : 0;
	}

	public String getName() {
		return mSong != null ? mSong.title : null;
	}

	public String getAlbumPic() {
		// The picture path is appended directly to the image server constant; the result is null
		// when the record or the path is missing.
		return (mSong != null && !TextUtils.isEmpty(mSong.albumpicurl)) ? HycsConst.SERVER_IMAGE + mSong.albumpicurl : null;
	}

	public String getArtistPic() {
		return (mSong != null && !TextUtils.isEmpty(mSong.artistpicurl)) ? HycsConst.SERVER_IMAGE + mSong.artistpicurl : null;
	}

	public String getLyricUrl() {
		// Unlike the picture URLs, the lyric path is joined to the server constant with a "/".
		return (mSong != null && !TextUtils.isEmpty(mSong.lyricurl)) ? HycsConst.SERVER_LYRIC + "/" + mSong.lyricurl : null;
	}

	/**
	 * Example: mediaurl "/a/b.wma" with MP3 at 128 chosen gives prefix "mp3_128" and suffix "mp3",
	 * so the result is SERVER_MEDIA + "/mp3_128/a/b.mp3". A local track returns localMediaUrl, and
	 * a Upnp track returns mediaurl unchanged.
	 */
	public String getMediaUrl() {
		if (mSong != null) {
			String newMediaUrl = mSong.mediaurl;
			SongType songType = getSongType();
			if (isLocal) {
				newMediaUrl = mSong.localMediaUrl;
			} else if (!TextUtils.isEmpty(newMediaUrl)) {
				if (getMusicType() != MusicList.Enum_MusicListType.Upnp) {
					String prefix = "";
					String suffix = "";
					if (songType != null) {
						prefix = songType.getPrefix();
						suffix = songType.getEnumSongType().getSuffix();
					}
					// The test pos > 0 keeps the extension when the path has no dot or has one
					// only at index 0. An encoding with no suffix (a null suffix counts as empty)
					// also leaves the extension as stored.
					int pos = newMediaUrl.lastIndexOf(".");
					if (!TextUtils.isEmpty(suffix) && pos > 0) {
						newMediaUrl = newMediaUrl.substring(0, pos) + "." + suffix;
					}
					newMediaUrl = HycsConst.SERVER_MEDIA + "/" + prefix + newMediaUrl;
				}
			} else {
				// An empty stored path yields "" rather than a bare server prefix.
				newMediaUrl = "";
			}

			return newMediaUrl;
		}

		return "";
	}

	public MusicList.Enum_MusicListType getMusicType() {
		return musicType;
	}

	public void setMusicType(MusicList.Enum_MusicListType musicType) {
		this.musicType = musicType;
	}

	/**
	 * Each encoding is scored as bitRate times its enum sort weight, and the highest score wins.
	 * For example, AAC at 128 scores 128*99=12672 and MP3 at 128 scores 128*100=12800, so MP3 is
	 * chosen.
	 */
	public SongType getSongType() {
		SongType songType = new SongType();
		songType.setEnumSongType(Enum_songType.MP3);
		Comparator<SongType> compa = new Comparator<SongType>() {
			@Override
			public int compare(SongType o1, SongType o2) {
				return o1.bitRate * o1.getEnumSongType().sort - o2.bitRate * o2.getEnumSongType().sort;
			}
		};

		if (songTypeAll != null && songTypeAll.size() > 0) {
			songType = Collections.max(songTypeAll, compa);
		}

		return songType;
	}

	public void setSongTypeAll(List<SongType> songTypes) {
		this.songTypeAll = songTypes;
	}

	public List<SongType> getSongTypeAll() {
		return this.songTypeAll;
	}

	/**
	 * Joins artist names with commas; entries whose getmArtist() is null add nothing, and a null
	 * or empty list gives "".
	 */
	public String getArtistsName() {
		String artistsName = "";
		if (artists != null && artists.size() > 0) {

			for (int i = 0; i < artists.size(); i++) {
				if (artists.get(i).getmArtist() != null) {
					if (i == 0) {
						artistsName = artists.get(i).getmArtist().name;
					} else {
						artistsName = artistsName + "," + artists.get(i).getmArtist().name;
					}
				}
			}
		}
		return artistsName;
	}

	/**
	 * Joins album names with commas the same way getArtistsName does; a null or empty list gives
	 * "".
	 */
	public String getAlbumsName() {
		String albumsName = "";
		if (albums != null && albums.size() > 0) {

			for (int i = 0; i < albums.size(); i++) {
				if (albums.get(i).getmAlbum() != null) {
					if (i == 0) {
						albumsName = albums.get(i).getmAlbum().name;
					} else {
						albumsName = albumsName + "," + albums.get(i).getmAlbum().name;
					}
				}
			}
		}
		return albumsName;
	}

	public List<Artist> getArtists() {
		return artists;
	}

	public void setArtists(List<Artist> artists) {
		this.artists = artists;
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getPlayLength() {
		return mSong != null ? mSong.playlength : 0;
	}

	@Override
	public String toString() {
		// Because this calls getMediaUrl and getSongType, it rebuilds the URLs and reruns the
		// encoding ranking on every call.
		return "song :[" + "id=" + getId() + ",name=" + getName() + ",mediaurl=" + getMediaUrl() + ",albumPic=" + getAlbumPic() + ",albumsName=" + getAlbumsName() + ",artistpic=" + getArtistPic() + ",artistsName=" + getArtistsName() + ",lyricUrl=" + getLyricUrl() + ",songType=" + getSongType() + ",playLength=" + getPlayLength() + ",isLocal=" + getIsLocal() + ",Tag=" + getTag();
	}

	/**
	 * Encoding kinds keyed by a numeric id. Only AAC, MP3 and WAV carry a directory prefix, a file
	 * suffix and their own sort weight; the rest keep a null prefix and suffix and a sort weight
	 * of 1.
	 */
	public static enum Enum_songType {

		WMA(1), AAC(2, "aacplus_", "aac", 99), MP3(3, "mp3_", "mp3", 100), FLAC(4), WAV(5, "wma_", "wma", 1), ASF(6), G726(7), VCE(8), ALAW(9), VOX(10), PK(11), VCEVCE(12), ASFV(13), PCM(14), VOC(15), M4a(16);

		private int id;
		/**
		 * Weight that getSongType multiplies by the bit rate when ranking encodings.
		 */
		public int sort = 1;
		private String prefix;

		private String suffix;

		private Enum_songType(int id, String prefix, String suffix, int sort) {
			this.id = id;
			this.sort = sort;
			this.prefix = prefix;
			this.suffix = suffix;
		}

		private Enum_songType(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		public String getPrefix() {
			return this.prefix;
		}

		public String getSuffix() {
			return this.suffix;
		}

		@Override
		public String toString() {
			return "类型Id:" + id + " prefix:" + prefix + " suffix:" + suffix;
		}
	}

	/**
	 * Linear search of the constants by numeric id; returns null when no constant has that id.
	 */
	public static Enum_songType getSongTypeById(int id) {
		Enum_songType[] songTypes = Enum_songType.values();
		for (Enum_songType songType : songTypes) {
			if (songType.getId() == id) {
				return songType;
			}
		}
		return null;
	}

	/**
	 * Matches the constant name ignoring case, so "mp3" gives MP3; returns null when nothing
	 * matches.
	 */
	public static Enum_songType getSongTypeByName(String name) {
		Enum_songType[] songTypes = Enum_songType.values();
		for (Enum_songType songType : songTypes) {
			if (songType.name().equalsIgnoreCase(name)) {
				return songType;
			}
		}
		return null;
	}

	/**
	 * One available encoding of a track: its kind and bit rate, defaulting to MP3 at 128.
	 */
	public static class SongType implements Serializable {
		private Enum_songType enumSongType = Enum_songType.MP3;
		private int bitRate = 128;

		public Enum_songType getEnumSongType() {
			return enumSongType;
		}

		public void setEnumSongType(Enum_songType enumSongType) {
			this.enumSongType = enumSongType;
		}

		public int getBitRate() {
			return bitRate;
		}

		public void setBitRate(int bitRate) {
			// A value above HycsConst.maxBitrate is ignored, and the previous bit rate (128 by
			// default) stays in place.
			if (bitRate <= HycsConst.maxBitrate) {
				this.bitRate = bitRate;
			}
		}

		/**
		 * Directory name made of the type prefix followed by the bit rate, e.g. "mp3_" and 128
		 * give "mp3_128". A type without a prefix has no directory and gives "".
		 */
		public String getPrefix() {
			return enumSongType.getPrefix() == null ? "" : enumSongType.getPrefix() + bitRate;
		}

		@Override
		public String toString() {
			return enumSongType + " bitRate:" + bitRate;
		}
	}
}
