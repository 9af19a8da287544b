/*
 * Client for the server's custom song list operations: fetching one list's songs, listing all
 * lists, creating or deleting a list, and adding or removing songs. Each public method builds
 * query parameters, always including productid, and turns them into a URI with
 * NetWorkUtil.createUri against HycsConst.SERVER_URL_LIST and one of the path fields. It then
 * reads the response stream and parses it into a SongRes with its own HycsXmlPullParser, which it
 * clears in finally. An ecode of "0" means success, and fetched SongList objects are then
 * converted to MusicList models.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.xml.ConvertXmlToModel;
import com.norvazo.android.business.musicapi.xml.Xml_Album;
import com.norvazo.android.business.musicapi.xml.Xml_Artist;
import com.norvazo.android.business.musicapi.xml.Xml_MediaList;
import com.norvazo.android.business.musicapi.xml.Xml_Song;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.exception.TraceException;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomListDao {
	private static final String Tag = CustomListDao.class.getSimpleName();
	private static String path = "getsongs";
	private static String pathList = "getlists";
	private static String pathDel = "dellist";
	private static String pathCreate = "crlist";
	private static String pathAddSong = "addsong";
	private static String pathDelSong = "delsong";
	/**
	 * Sent as the attrs parameter by getCustomList; getCustomLists sends customLists_attrs
	 * instead.
	 */
	private static String attrs = "id,title,playlength,mediaurl,lyricurl,albumpicurl,artistpicurl,globalheat,artists,albums,medialists.mediatype,medialists.bitrate";
	private static String customLists_attrs = "id";
	private static String productId = String.valueOf(HycsConst.radioProductid);

	/**
	 * Fetches uri and parses a bare SongRes, checking ecode. Every exception, including the
	 * null-stream and nonzero-ecode ones thrown here, lands in the empty catch, so the method
	 * returns normally whatever the outcome. Closing a null stream in finally is also caught.
	 */
	private static void excuteUrl(URI uri, String Tag){
		Log.d(Tag, "Uri=: " + uri.getPath());

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			SongRes rev = null;
			if (is == null) {
				throw new HycsAppException(
						"getRadioInfos null inputstream");
			}

			if (is != null) {
				parser.alias(SongRes.xmlName, SongRes.class);
				rev = (SongRes) parser.fromXML(is);
			}

			if (rev == null) {
				throw new HycsAppException(
						"null getRadioInfos response");
			}

			int code = Integer.parseInt(rev.ecode);
			if(code != 0){
				throw new TraceException(Tag, code);
			}
		} catch (Exception e) {
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Root of each parsed response, registered under the element name response. ecode carries the
	 * status as text. list is read by getCustomList and createCustomList, and lists by
	 * getCustomLists. The constants are the element names passed to parser.alias.
	 */
	public static class SongRes {
		final public static String xmlName = "response";
		final public static String songName = "song";
		final public static String ListName = "list";
		final public static String medialistName = "medialist";
		final public static String artistName = "artist";
		final public static String albumName = "album";
		public String ecode;
		public SongList list;
		public List<SongList> lists;
	}

	

	/**
	 * Every scalar field is text. listid and song_count must hold integers, because
	 * convertSonglistToMusicList parses them.
	 */
	public static class SongList {
		private String listid;
		private String name;
		private String create_tm;
		private String update_tm;
		private String version;
		private String img;
		private String desc;
		private ArrayList<Xml_Song> song_cata;
		private String song_count;
	}

	/**
	 * Fetches one page of a list's songs, with startpos and count selecting the page. Returns null
	 * when the response has no list element. A missing stream, a nonzero ecode, or any parse or
	 * conversion failure is logged and rethrown as HycsAppException with the original as cause.
	 */
	public static MusicList getCustomList(String session, int listId, int startpos, int count) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// session is sent only when non-empty.
		if (!TextUtils.isEmpty(session))
			qparams.add(new BasicNameValuePair("session", session));
		qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
		qparams.add(new BasicNameValuePair("attrs", String.valueOf(attrs)));
		qparams.add(new BasicNameValuePair("startpos", String.valueOf(startpos)));
		qparams.add(new BasicNameValuePair("count", String.valueOf(count)));
		qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));



		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, path,
				qparams);
		Log.d(Tag, "Uri=: " + uri.getPath());

		MusicList musicList = null;

		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			SongRes rev = null;
			if (is == null) {
				throw new Exception("getRadioInfos null inputstream");
			}

			// Each alias maps an element name to the class that fromXML builds for it, from the
			// response root down to each song's artists, albums and media lists.
			if (is != null) {
				parser.alias(SongRes.xmlName, SongRes.class);
				parser.alias(SongRes.ListName, SongList.class);
				parser.alias(SongRes.songName, Xml_Song.class);
				parser.alias(SongRes.artistName, Xml_Artist.class);
				parser.alias(SongRes.albumName, Xml_Album.class);
				parser.alias(SongRes.medialistName, Xml_MediaList.class);
				rev = (SongRes) parser.fromXML(is);
			}

			if (rev == null) {
				throw new Exception("null getRadioInfos response");
			}

			int code = Integer.parseInt(rev.ecode);
			if(code != 0){
				throw new TraceException("获取轨迹失败", code);
			}
			
			SongList songList = rev.list;
			if(songList != null){
				musicList = convertSonglistToMusicList(songList);
			}
			
		} catch (Exception e) {
			Log.e(Tag, "", e);
			throw new HycsAppException("", e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return musicList;
	}

	/**
	 * Returns null for a null input. Copies the list metadata into a MusicList typed Custom, with
	 * version becoming the tag. parseInt throws NumberFormatException if song_count or listid is
	 * missing or not numeric. Songs are converted only when song_cata is non-empty; otherwise
	 * setSongs is never called.
	 */
	private static MusicList convertSonglistToMusicList(SongList songList) {
		MusicList musicList = null;
		if(songList != null){
			musicList = new MusicList();
			musicList.setTotal(Integer.parseInt(songList.song_count));
			musicList.setName(songList.name);
			musicList.setId(Integer.parseInt(songList.listid));
			musicList.setPicurl(songList.img);
			musicList.setDescription(songList.desc);
			musicList.setUpdatetime(songList.update_tm);
			musicList.setTag(songList.version);
			musicList.setMusicType(MusicList.Enum_MusicListType.Custom);
			if(songList.song_cata != null && songList.song_cata.size() >0){
				List<Song> songs = ConvertXmlToModel.convertSongs(songList.song_cata);
				musicList.setMusicType(MusicList.Enum_MusicListType.Custom);
				musicList.setSongs(songs);
			}
		}
		return musicList;
	}

	/**
	 * Returns null, not an empty list, when songLists is null or empty. Elements are converted in
	 * order, and a null element becomes a null entry.
	 */
	private static List<MusicList> convertSonglists(
			List<SongList> songLists) {
		List<MusicList> musicLists = null;
		if(songLists != null && songLists.size() > 0){
			musicLists = new ArrayList<MusicList>();
			for(SongList songList : songLists){
				MusicList musicList = convertSonglistToMusicList(songList);
				musicLists.add(musicList);
			}
		}
		return musicLists;
	}

	/**
	 * Fetches every list for the session, requesting only ids. Unlike getCustomList, it buffers
	 * the body as text before parsing. Returns null when the response has no lists or an empty
	 * one.
	 */
	public static List<MusicList> getCustomLists(String session) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session))
			qparams.add(new BasicNameValuePair("session", session));
		qparams.add(new BasicNameValuePair("attrs", String.valueOf(customLists_attrs)));
		qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));



		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, pathList,
				qparams);
		Log.d(Tag, "Uri=: " + uri.getPath());

		List<MusicList> musicLists = null;

		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			SongRes rev = null;
			if (is == null) {
				throw new HycsAppException(
						"getRadioInfos null inputstream");
			}

			if (is != null) {
				// No charset is given, so the platform default decodes the body. readLine strips
				// line endings, which are added back as newlines.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line;
				int linenum = 0;
				while ((line = reader.readLine()) != null) {
					// the fifth line is skipped when it carries a <version> element
					if(linenum == 4 && line.contains("<version>")){
						linenum++;
						continue;
					}
					buffer.append(line + "\n");
					linenum++;
				}
				String xml = buffer.toString();
				parser.alias(SongRes.xmlName, SongRes.class);
				parser.alias(SongRes.ListName, SongList.class);
				parser.alias(SongRes.songName, Xml_Song.class);
				parser.alias(SongRes.artistName, Xml_Artist.class);
				parser.alias(SongRes.albumName, Xml_Album.class);
				parser.alias(SongRes.medialistName, Xml_MediaList.class);
				rev = (SongRes) parser.fromXML(xml);
			}

			if (rev == null) {
				throw new HycsAppException("null getRadioInfos response");
			}

			int code = Integer.parseInt(rev.ecode);
			if(code != 0){
				throw new TraceException("获取轨迹失败", code);
			}
			
			List<SongList> songLists = rev.lists;
			if(songLists != null){
				musicLists = convertSonglists(songLists);
			}
			
		} catch (Exception e) {
			// Only this log line keeps e itself; the wrapper below is given e.getCause().
			Log.e(Tag, "", e);
			throw new HycsAppException("", e.getCause());
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return musicLists;
	}

	/**
	 * Returns true only when ecode equals "0", ignoring case, and false for an empty or other
	 * code. Stream and parse failures throw HycsAppException instead. A null session is sent as
	 * the text null by String.valueOf.
	 */
	public static boolean deleteCustomList(int listId,String session) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
			qparams.add(new BasicNameValuePair("session", String.valueOf(session)));
			qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, pathDel, qparams);
			is = NetWorkUtil.getInputStreamFromNet(uri);
			if (is == null) {
				throw new Exception(
						"getRemoteSongList null inputstream");
			}
			parser.alias(SongRes.xmlName, SongRes.class);
			SongRes rev = (SongRes) parser.fromXML(is);
			if(TextUtils.isEmpty(rev.ecode))return false;
			if(!rev.ecode.equalsIgnoreCase("0"))return false;
			return true;
		} catch (Exception e) {
			throw new HycsAppException("",e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the list id the server reports in list.listid. Returns 0 when ecode is empty or not
	 * "0", or when no list element is present. listId is sent only when non-null; name, desc and
	 * image are always sent, with null becoming the text null. Failures throw HycsAppException
	 * without the cause attached.
	 */
	public static int createCustomList(String session,
			Integer listId, String name, String desc, String image) {

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			if(listId != null) qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
			qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));
			qparams.add(new BasicNameValuePair("session", String.valueOf(session)));
			qparams.add(new BasicNameValuePair("name", String.valueOf(name)));
			qparams.add(new BasicNameValuePair("desc", String.valueOf(desc)));
			qparams.add(new BasicNameValuePair("image", String.valueOf(image)));
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, pathCreate, qparams);
			is = NetWorkUtil.getInputStreamFromNet(uri);
			if (is == null) {
				throw new HycsAppException(
						"getRemoteSongList null inputstream");
			}
			parser.alias(SongRes.xmlName, SongRes.class);
			SongRes rev = (SongRes) parser.fromXML(is);
			if(TextUtils.isEmpty(rev.ecode) || rev.list == null)return 0;
			if(!rev.ecode.equalsIgnoreCase("0"))return 0;
			return Integer.parseInt(rev.list.listid);
		} catch (Exception e) {
			throw new HycsAppException("");
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * order is sent only when non-null. The result follows deleteCustomList: true only for an
	 * ecode of "0".
	 */
	public static boolean addSong(String session,int listId, Integer order,int... songIds) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
		qparams.add(new BasicNameValuePair("session", String.valueOf(session)));
		qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			if(order != null) qparams.add(new BasicNameValuePair("order", String.valueOf(order)));
			if(songIds != null && songIds.length > 0){
				// Joins the ids with commas, then cuts the trailing one: {12, 34, 56} builds
				// "12,34,56," and the substring leaves "12,34,56". The length check above keeps
				// substring from running on an empty string.
				String ids = "";
				for(int id:songIds){
					ids += String.valueOf(id) + ",";
				}
				ids = ids.substring(0,ids.length() - 1);
				qparams.add(new BasicNameValuePair("songid", String.valueOf(ids)));
			}
			
			URI addUri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, pathAddSong, qparams);
			is = NetWorkUtil.getInputStreamFromNet(addUri);
			if (is == null) {
				throw new HycsAppException(
						"getRemoteSongList null inputstream");
			}
			parser.alias(SongRes.xmlName, SongRes.class);
			SongRes rev = (SongRes) parser.fromXML(is);
			if(TextUtils.isEmpty(rev.ecode))return false;
			if(!rev.ecode.equalsIgnoreCase("0"))return false;
			return true;
		} catch (Exception e) {
			throw new HycsAppException("",e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same request and result rules as addSong, without order. result stays false, so both
	 * non-success returns give false, and an empty songIds sends no songid parameter.
	 */
	public static boolean delSong(String session,int listId, int... songIds) {
		boolean result = false;
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
		qparams.add(new BasicNameValuePair("session", String.valueOf(session)));
		qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			if(songIds != null && songIds.length > 0){
				String ids = "";
				for(int id:songIds){
					ids += String.valueOf(id) + ",";
				}
				ids = ids.substring(0,ids.length() - 1);
				qparams.add(new BasicNameValuePair("songid", String.valueOf(ids)));
			}
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_LIST, pathDelSong, qparams);
			is = NetWorkUtil.getInputStreamFromNet(uri);
			if (is == null) {
				throw new HycsAppException(
						"getRemoteSongList null inputstream");
			}
			parser.alias(SongRes.xmlName, SongRes.class);
			SongRes rev = (SongRes) parser.fromXML(is);
			if(TextUtils.isEmpty(rev.ecode))return result;
			if(!rev.ecode.equalsIgnoreCase("0"))return result;
			return true;
		} catch (Exception e) {
			throw new HycsAppException("",e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
