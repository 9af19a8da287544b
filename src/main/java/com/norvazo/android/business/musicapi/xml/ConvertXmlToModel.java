/*
 * Turns the parsed XML beans of this package into the app's model objects. Three MusicList
 * overloads cover top lists, radios and categories, and further converters handle albums, artists,
 * songs and lyrics. The converters call one another, following whatever nesting the beans hold. A
 * song converts its artists and albums, an artist its albums, songs and similar artists, and an
 * album its artists and songs. List converters return null, not an empty list, for null or empty
 * input, and every other single-object converter except convertArtist returns null for null input.
 */
package com.norvazo.android.business.musicapi.xml;

import com.norvazo.android.business.musicapi.Album;
import com.norvazo.android.business.musicapi.Artist;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.model.MAlbum;
import com.norvazo.android.business.musicapi.model.MArtist;
import com.norvazo.android.business.musicapi.model.MLyric;
import com.norvazo.android.business.musicapi.model.MSong;

import java.util.ArrayList;
import java.util.List;

/**
 * convert xml model to project model
 * 
 */
public class ConvertXmlToModel {

	/************************************************************************************
	 * Category Start
	 ***********************************************************************************/

	/**
	 * convert toplist xml object to musiclist object
	 * 
	 * @param xml_toplist
	 * @return MusicList
	 */
	public static MusicList convertMusicList(Xml_TopList xml_toplist) {
		// Stays null when the input is null, so callers must check the result before use.
		MusicList musicList = null;
		if (xml_toplist != null) {
			musicList = new MusicList();
			musicList.setDescription(xml_toplist.description);
			musicList.setId(xml_toplist.id);
			musicList.setName(xml_toplist.name);
			musicList.setPicurl(xml_toplist.picurl);
			musicList.setTotal(xml_toplist.total);
			musicList.setUpdatetime(xml_toplist.updatetime);
			// The songs set here are null when the XML list is missing or empty.
			musicList.setSongs(convertSongs(xml_toplist.songs));
			musicList.setMusicType(MusicList.Enum_MusicListType.TopList);
		}
		return musicList;
	}

	public static MusicList convertMusicList(Xml_Radio xml_radio) {
		MusicList musicList = null;
		if (xml_radio != null) {
			musicList = new MusicList();
			musicList.setDescription(xml_radio.desc);
			musicList.setId(xml_radio.id);
			musicList.setName(xml_radio.name);
			musicList.setPicurl(xml_radio.picurl);
			musicList.setTotal(xml_radio.total);
			// Xml_Radio has no update time, so its creation time is stored in the update-time
			// field.
			musicList.setUpdatetime(xml_radio.creationtime);
			// Radio songs arrive as bare id strings, and each becomes a Song whose MSong carries
			// only the id. When the list is null or empty, setSongs is never called.
			List<String> songIds = xml_radio.songs;
			if (null != songIds && songIds.size() > 0) {
				List<Song> songs = new ArrayList<Song>();
				for (String id : songIds) {
					MSong mSong = new MSong();
					// A non-numeric id makes Integer.parseInt throw NumberFormatException, which
					// ends the whole conversion; "123" gives 123.
					mSong.id = Integer.parseInt(id);
					songs.add(new Song(mSong));
				}
				musicList.setSongs(songs);
			}
			musicList.setMusicType(MusicList.Enum_MusicListType.Radio);
		}
		return musicList;
	}

	public static MusicList convertMusicList(Xml_Category xml_category) {
		MusicList musicList = null;
		if (xml_category != null) {
			musicList = new MusicList();
			musicList.setDescription(xml_category.description);
			musicList.setId(xml_category.id);
			musicList.setName(xml_category.name);
			musicList.setPicurl(xml_category.picurl);
			// Unlike the top-list overload, no update time is copied, because Xml_Category has
			// none.
			musicList.setTotal(xml_category.total);
			musicList.setSongs(convertSongs(xml_category.songs));
			musicList.setMusicType(MusicList.Enum_MusicListType.Category);
		}
		return musicList;
	}

	/************************************************************************************
	 * Category End
	 ***********************************************************************************/

	/************************************************************************************
	 * Song Start
	 ***********************************************************************************/

	public static Album convertAlbum(Xml_Album xml_album) {
		Album album = null;
		if (xml_album != null) {
			// The MAlbum is handed to the Album constructor before any field is copied into it, so
			// at construction time it holds only default values.
			MAlbum mAlbum = new MAlbum();
			album = new Album(mAlbum);
			mAlbum.companyname = xml_album.companyname;
			mAlbum.description = xml_album.description;
			mAlbum.id = xml_album.id;
			mAlbum.language = xml_album.language;
			mAlbum.name = xml_album.name;
			mAlbum.picurl = xml_album.picurl;
			mAlbum.publishdate = xml_album.publishdate;
			mAlbum.type = xml_album.type;
			album.setArtists(convertArtists(xml_album.artists));
			album.setSongs(convertSongs(xml_album.songs));
		}
		return album;
	}

	public static List<Album> convertAlbums(List<Xml_Album> xml_albums) {
		List<Album> albums = null;
		// A null or empty input yields null; null elements are passed to convertAlbum and come
		// back as null entries.
		if (xml_albums != null && xml_albums.size() > 0) {
			albums = new ArrayList<Album>();
			for (Xml_Album xml_Album : xml_albums) {
				albums.add(convertAlbum(xml_Album));
			}
		}
		return albums;
	}

	public static Artist convertArtist(Xml_Artist xml_artist) {
		// The Artist is built before the null check, so a null input still returns an Artist whose
		// MArtist holds only defaults.
		MArtist mArtist = new MArtist();
		Artist artist = new Artist(mArtist);
		if (xml_artist != null) {
			mArtist.activeage = xml_artist.activeage;
			mArtist.birthday = xml_artist.birthday;
			mArtist.bloodtype = xml_artist.bloodtype;
			mArtist.bornarea = xml_artist.bornarea;
			mArtist.constellation = xml_artist.constellation;
			mArtist.description = xml_artist.description;
			mArtist.detailregion = xml_artist.detailregion;
			mArtist.globalheat = xml_artist.globalheat;
			mArtist.heat = xml_artist.heat;
			mArtist.height = xml_artist.height;
			mArtist.weight = xml_artist.weight;
			mArtist.id = xml_artist.id;
			mArtist.instrument = xml_artist.instrument;
			mArtist.name = xml_artist.name;
			mArtist.organ = xml_artist.organ;
			mArtist.sex = xml_artist.sex;
			mArtist.picurl = xml_artist.picurl;
			mArtist.stagename = xml_artist.stagename;
			mArtist.region = xml_artist.region;
			mArtist.pitch = xml_artist.pitch;

			// These nested lists go through the list converters, so each may be null when the XML
			// holds none.
			artist.setAllalbums(convertAlbums(xml_artist.allalbums));
			artist.setAllsongs(convertSongs(xml_artist.allsongs));
			artist.setBcrings(convertSongs(xml_artist.bcrings));
			artist.setOpus(convertSongs(xml_artist.opus));

			// Similar artists are converted with this same method, so the depth of recursion
			// follows the nesting in the XML.
			artist.setSimilarartists(convertArtists(xml_artist.similarartists));

		}
		return artist;
	}

	public static List<Artist> convertArtists(List<Xml_Artist> xml_artists) {
		List<Artist> artists = null;
		// Null elements are not skipped: convertArtist turns each into an empty Artist, so the
		// output has one entry per input element.
		if (xml_artists != null && xml_artists.size() > 0) {
			artists = new ArrayList<Artist>();
			for (Xml_Artist xml_artist : xml_artists) {
				artists.add(convertArtist(xml_artist));
			}
		}
		return artists;
	}

	public static Song convertSong(Xml_Song xml_song) {
		Song song = null;
		if (xml_song != null) {
			MSong mSong = new MSong();

			song = new Song(mSong);
			mSong.albumpicurl = xml_song.albumpicurl;
			mSong.artistpicurl = xml_song.artistpicurl;
			mSong.globalheat = xml_song.globalheat;
			mSong.id = xml_song.id;
			mSong.title = xml_song.title;
			mSong.lyricurl = xml_song.lyricurl;
			mSong.maxbitrate = xml_song.maxbitrate;
			mSong.mediaurl = xml_song.mediaurl;
			mSong.playlength = xml_song.playlength;
			// getAllSongType returns null for a missing or empty media list, and an empty list
			// when no media type is recognised.
			song.setSongTypeAll(getAllSongType(xml_song.medialists));
			song.setArtists(convertArtists(xml_song.artists));
			song.setAlbums(convertAlbums(xml_song.albums));
			song.setIsLocal(false);

			mSong.producer = xml_song.producer;
			mSong.publishdate = xml_song.publishdate;
			mSong.arranger = xml_song.arranger;
			mSong.composer = xml_song.composer;
			mSong.genre = xml_song.genre;
			mSong.language = xml_song.language;
			mSong.lyricist = xml_song.lyricist;
		}
		return song;
	}

	protected static List<Song.SongType> getAllSongType(
			List<Xml_MediaList> medialists) {
		List<Song.SongType> songTypes = null;
		// Each entry is looked up by its numeric mediatype, and entries for which
		// Song.getSongTypeById returns null are skipped. Three entries with one unrecognised type
		// yield two SongType objects.
		if (medialists != null && medialists.size() > 0) {
			songTypes = new ArrayList<Song.SongType>();
			for (Xml_MediaList mediaList : medialists) {
				Song.Enum_songType enumSongType = Song
						.getSongTypeById(mediaList.mediatype);
				if (enumSongType != null) {
					Song.SongType songType = new Song.SongType();
					songType.setEnumSongType(enumSongType);
					songType.setBitRate(mediaList.bitrate);
					songTypes.add(songType);
				}
			}
		}
		return songTypes;
	}

	public static List<Song> convertSongs(List<Xml_Song> xml_songs) {
		List<Song> songs = null;
		// A null or empty input yields null; null elements stay in the output as null, since
		// convertSong returns null for them.
		if (xml_songs != null && xml_songs.size() > 0) {
			songs = new ArrayList<Song>();
			for (Xml_Song xml_song : xml_songs) {
				songs.add(convertSong(xml_song));
			}
		}
		return songs;
	}

	public static MLyric convertLyric(Xml_Lyric xml_Lyric) {
		MLyric lyric = null;
		// Only the id, song id, the song, artist and album names, and the lyric file are copied;
		// the other Xml_Lyric fields are dropped.
		if (xml_Lyric != null) {
			lyric = new MLyric();
			lyric.id = xml_Lyric.id;
			lyric.albumname = xml_Lyric.albumname;
			lyric.artistname = xml_Lyric.artistname;
			lyric.songid = xml_Lyric.songid;
			lyric.songname = xml_Lyric.songname;
			lyric.lyricfile = xml_Lyric.lyricfile;
		}
		return lyric;
	}

	/************************************************************************************
	 * Song End
	 ***********************************************************************************/

}
