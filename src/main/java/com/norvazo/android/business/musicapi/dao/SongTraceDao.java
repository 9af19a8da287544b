/*
 * Uploads one played song to a play-trace server and fetches a page of a user's played songs,
 * using query URIs built from a base URL plus the path fields below. Both requests first add their
 * own parameters and then the shared static parameters from addSystemParams. The upload reply is
 * parsed only for its result code. The fetch reply is parsed into SongRes, Trace_Ts and Trace_st
 * and converted to a MusicList. A non-zero result code raises a TraceException, and every failure
 * reaches the caller wrapped in a HycsAppException.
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

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 歌曲轨迹相关
 * 
 */
public class SongTraceDao {
	private final static String Tag = SongTraceDao.class.getSimpleName();
	/**
	 * Path segments appended to HycsConst.SERVER_URL_PLAYTRACE: this one for the upload, and
	 * gettracePath for the fetch.
	 */
	private static String playtracePath = "puttrace1";
	private static String gettracePath = "gettrace";
	// 当前版本名字
	private static String versionName = "8";
	// 中心平台的产品id
	private static int ctx_productid = HycsConst.radioProductid;
	// 当前的服务器地址，默认为空：“”
	private static String ctx_webserver = "";
	// 返回类型：json,xml
	private static String ctx_format = "xml";
	// 获取此产品的IP，默认为空：“”
	private static String ctx_sourceip = "";
	// 设备名称,固定值
	private static String devname = HycsConst.deviceName;
	// 获取轨迹时请求的歌曲属性
	private static String attrs = "id,title,playlength,mediaurl,lyricurl,albumpicurl,artistpicurl,globalheat,"
			+ "artists,albums,medialists.mediatype,medialists.bitrate";
	// 产品id的字符串形式
	private static String productId = String.valueOf(HycsConst.productid);

	// 添加每次请求的基础通用的参数
	private static void addSystemParams(List<NameValuePair> params) {
		// 中心平台的产品id
		params.add(new BasicNameValuePair("ctx_productid", String
				.valueOf(ctx_productid)));
		// 当前的服务器地址，默认为空：“”
		params.add(new BasicNameValuePair("ctx_webserver", String
				.valueOf(ctx_webserver)));
		// 获取此产品的IP，默认为空：“”
		params.add(new BasicNameValuePair("ctx_sourceip", String
				.valueOf(ctx_sourceip)));
		params.add(new BasicNameValuePair("versionname", String
				.valueOf(versionName)));
		// 产品id
		params.add(new BasicNameValuePair("productid", String
				.valueOf(productId)));
		// 返回类型：json,xml
		params.add(new BasicNameValuePair("ctx_format", String
				.valueOf(ctx_format)));
	}

	/**
	 * Sends the user parameters first and the system parameters after them, then leaves the reply
	 * check to excuteUrl.
	 */
	public static void addSongTrace(String session, int userid, int songId,
			int listownerid, String listownerName, int listId, String listName) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// ctx_userid is sent only together with a non-empty session, so with a null or empty
		// session the userid argument is not sent.
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userid)));
		}
		qparams.add(new BasicNameValuePair("devname", String.valueOf(devname)));
		qparams.add(new BasicNameValuePair("songid", String.valueOf(songId)));
		qparams.add(new BasicNameValuePair("listownerid", String
				.valueOf(listownerid)));
		// String.valueOf on a null String variable yields the text "null", so a missing list owner
		// or list name is sent as that word.
		qparams.add(new BasicNameValuePair("listownername", String
				.valueOf(listownerName)));
		qparams.add(new BasicNameValuePair("listid", String.valueOf(listId)));
		qparams.add(new BasicNameValuePair("listname", String
				.valueOf(listName)));
		addSystemParams(qparams);

		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_PLAYTRACE,
				playtracePath, qparams);
		// 只记录路径，查询参数中含有session
		Log.i(Tag, "Uri path=: " + uri.getPath());
		// Any failure in the request or its reply is thrown from here as a HycsAppException.
		excuteUrl(uri, "上传歌曲轨迹失败");
	}

	/**
	 * 执行传来的地址
	 * 
	 * @param uri
	 */
	private static void excuteUrl(URI uri, String Tag) {
		// The Tag parameter hides the class field, so the message passed in serves both as the log
		// tag and as the TraceException text.
		Log.d(Tag, "Uri path=: " + uri.getPath());

		SongRes rev = null;
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			is = NetWorkUtil.getInputStreamFromNet(uri);
			if (is == null) {
				throw new HycsAppException("getRadioInfos null inputstream");
			}

			if (is != null) {
				// Only the root element is mapped, since only its ec result code is read.
				parser.alias(SongRes.xmlName, SongRes.class);
				rev = (SongRes) parser.fromXML(is);

				is.close();
			}

			if (rev == null) {
				throw new HycsAppException("null getRadioInfos response");
			}

			// A missing or non-numeric ec throws NumberFormatException, which the catch below
			// wraps like any other failure.
			int code = Integer.parseInt(rev.ec);

			if (code != 0) {
				throw new TraceException(Tag, code);
			}

		} catch (Exception e) {
			// Every exception, including the TraceException for a non-zero code, leaves as a
			// HycsAppException carrying the original as its cause.
			throw new HycsAppException("", e);
		} finally {
			parser.clear();

			try {
				// A second close after the one in the try block is harmless, and exceptions here
				// are swallowed, including the one raised when the stream was never opened.
				is.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 获取歌曲轨迹
	 * 
	 * */
	public static MusicList getSongTrace(String session, int userid,
			int startpos, int num) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(session)) {
			qparams.add(new BasicNameValuePair("session", session));
			qparams.add(new BasicNameValuePair("ctx_userid", String.valueOf(userid)));
		}
		addSystemParams(qparams);
		// attrs limits which song attributes the server returns, matching what
		// ConvertXmlToModel.convertSong reads.
		qparams.add(new BasicNameValuePair("attrs", String.valueOf(attrs)));
		qparams.add(new BasicNameValuePair("songonly", String.valueOf(1)));
		// startpos and num page through the trace; the reply's tn gives the full total for further
		// paging.
		qparams.add(new BasicNameValuePair("startpos", String
				.valueOf(startpos)));
		qparams.add(new BasicNameValuePair("num", String.valueOf(num)));
		URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_PLAYTRACE,
				gettracePath, qparams);
		Log.d(Tag, "Uri path=: " + uri.getPath());

		// The stream is handed to the parsing overload, which closes it.
		InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
		return getSongTrace(is);
	}

	/**
	 * 解析歌曲轨迹的回应
	 * 
	 * @param is
	 *            回应的数据流
	 */
	public static MusicList getSongTrace(InputStream is) {
		// Stays null when the reply carries no ts element, so callers must handle a null result.
		MusicList mRet = null;
		SongRes rev = null;
		HycsXmlPullParser parser = new HycsXmlPullParser();
		try {
			if (is == null) {
				throw new Exception("getRadioInfos null inputstream");
			}
			if (is != null) {
				// Each alias maps an XML element name to the class it is parsed into: res, ts, st,
				// song, artist, album and medialist.
				parser.alias(SongRes.xmlName, SongRes.class);
				parser.alias(SongRes.tsName, Trace_Ts.class);
				parser.alias(Trace_Ts.stName, Trace_st.class);
				parser.alias(Trace_st.songName, Xml_Song.class);
				parser.alias(SongRes.artistName, Xml_Artist.class);
				parser.alias(SongRes.albumName, Xml_Album.class);
				parser.alias(SongRes.medialistName, Xml_MediaList.class);

				rev = (SongRes) parser.fromXML(is);
			}

			if (rev == null) {
				throw new HycsAppException("null getRadioInfos response");
			}

			int code = Integer.parseInt(rev.ec);
			if (code != 0) {
				throw new TraceException("获取轨迹失败", code);
			}

			if (rev.ts != null) {
				mRet = new MusicList();
				// tn becomes the list total; a missing tn makes parseInt throw, which ends up
				// wrapped in a HycsAppException.
				mRet.setTotal(Integer.parseInt(rev.ts.tn));
				// A ts with an empty or absent sc yields a MusicList with only its total set,
				// without songs or a list type.
				if (rev.ts.sc != null && rev.ts.sc.size() > 0) {
					List<Song> songs = new ArrayList<Song>();
					for (Trace_st st : rev.ts.sc) {
						// Entries without a song are skipped, so the song list can be shorter than
						// sc.
						if (st.song == null) {
							continue;
						}
						Song song = ConvertXmlToModel.convertSong(st.song);
						// The trace time tm overwrites publishdate, and the play count pt
						// overwrites globalheat as text (pt 3 becomes "3").
						song.getmSong().publishdate = st.tm;
						song.getmSong().globalheat = String.valueOf(st.pt);
						songs.add(song);
					}
					mRet.setMusicType(MusicList.Enum_MusicListType.Trace);
					mRet.setSongs(songs);
				}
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
		return mRet;
	}

	/**
	 * 歌曲轨迹回应
	 */
	public static class SongRes {
		/**
		 * XML element names that serve as aliases for the pull parser.
		 */
		public final static String xmlName = "res";
		public final static String tsName = "ts";
		public final static String songName = "song";
		public final static String artistName = "artist";
		public final static String albumName = "album";
		public final static String medialistName = "medialist";

		/**
		 * Result code as text; "0" is success, and any other number is raised as a TraceException.
		 */
		public String ec;
		public Trace_Ts ts;
	}

	/**
	 * 轨迹详情，包含所有歌曲
	 * 
	 * */
	public static class Trace_Ts {
		public final static String stName = "st";

		/**
		 * Total number of trace entries as text, parsed into MusicList.setTotal.
		 */
		public String tn;
		public String nu;
		public List<Trace_st> sc;
	}

	/**
	 * 轨迹中的歌曲
	 * 
	 * */
	public static class Trace_st {
		public final static String songName = "song";

		/**
		 * tm and pt are copied into the converted song's publishdate and globalheat fields.
		 */
		public String dev;
		public String tm;
		public int pt;
		public Xml_Song song;
	}
}
