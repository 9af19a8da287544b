/*
 * Fetches one page of songs for a top list, a category or a radio channel from remote services and
 * turns the XML reply into a MusicList. Each public method follows the same path: it builds an
 * ordered list of query pairs and forms a URI from a server base and a fixed path. It then opens
 * the network stream, registers element-name aliases on a fresh HycsXmlPullParser, parses, and
 * hands the root object to ConvertXmlToModel.convertMusicList. The nested classes hold the element
 * names used for those aliases, and TopList and Category also serve as the parsed root objects. A
 * null stream or null parse result yields null, and any exception inside the try is rethrown as
 * HycsAppException.
 */
package com.norvazo.android.business.musicapi.dao;

import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.xml.ConvertXmlToModel;
import com.norvazo.android.business.musicapi.xml.Xml_Album;
import com.norvazo.android.business.musicapi.xml.Xml_Artist;
import com.norvazo.android.business.musicapi.xml.Xml_Category;
import com.norvazo.android.business.musicapi.xml.Xml_MediaList;
import com.norvazo.android.business.musicapi.xml.Xml_Radio;
import com.norvazo.android.business.musicapi.xml.Xml_Related;
import com.norvazo.android.business.musicapi.xml.Xml_Song;
import com.norvazo.android.business.musicapi.xml.Xml_TopList;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MusicListDao {

	private static final String Tag = MusicListDao.class.getSimpleName();

	/**
	 * Two product ids are kept: the top list and category calls send ctx_productid, and the radio
	 * call sends ctx_productid_radio. Both are read once when the class loads.
	 */
	private static String ctx_productid = String.valueOf(HycsConst.productid);
	private static String ctx_productid_radio = String.valueOf(HycsConst.radioProductid);
	/**
	 * topListPath and categoryPath are both appended to SERVER_URL_TOPLIST, and radioPath to
	 * SERVER_URL_AIME.
	 */
	private static String topListPath = "playlist";
	private static String categoryPath = "category";
	private static String radioPath = "radio/fetch";
	/**
	 * Comma-separated field list sent as the attrs parameter of a top list request; it names list
	 * fields first, then song, media list, artist and album fields.
	 */
	private static String topListAttrs = "id," + "name," + "description,"
			+ "picurl," + "total," + "updatetime," + "updatenum,"

			+ "songs.id," + "songs.title," + "songs.playlength,"
			+ "songs.globalheat," + "songs.maxbitrate," + "songs.mediaurl,"
			+ "songs.lyricurl," + "songs.albumpicurl," + "songs.artistpicurl,"
			+ "songs.medialists.mediatype," + "songs.medialists.bitrate,"

			+ "songs.artists," + "songs.albums";
	/**
	 * Same list as topListAttrs without updatetime and updatenum, sent with category requests.
	 */
	private static String categoryAttrs = "id," + "name," + "description,"
			+ "picurl," + "total,"

			+ "songs.id," + "songs.title," + "songs.playlength,"
			+ "songs.globalheat," + "songs.maxbitrate," + "songs.mediaurl,"
			+ "songs.lyricurl," + "songs.albumpicurl," + "songs.artistpicurl,"
			+ "songs.medialists.mediatype," + "songs.medialists.bitrate,"

			+ "songs.artists," + "songs.albums";


	/**
	 * Root object for a top list reply: the parser binds the toplists element to this class and
	 * fills toplist from the element aliased to Xml_TopList. The constants are the element names
	 * registered as aliases.
	 */
	public static class TopList {
		public static final String xmlName = "toplists";
		public static final String topListName = "toplist";
		public static final String songName = "song";
		public static final String artistName = "artist";
		public static final String albumName = "album";
		public static final String medialistName = "medialist";

		public Xml_TopList toplist;
	}

	public static class Category {
		public static final String xmlName = "categorys";
		public static final String categoryName = "category";
		public static final String songName = "song";
		public static final String artistName = "artist";
		public static final String albumName = "album";
		public static final String medialistName = "medialist";

		public Xml_Category category;
	}

	/**
	 * Holds only element names; the radio reply's root is aliased straight to Xml_Radio, not to
	 * this class.
	 */
	public static class Radio {
		public static final String xmlName = "radio";
		public static final String relatedName = "items";
		public static final String itemName = "item";
		public static final String songsName = "song";
		public static final String artistsName = "artistname";


	}

	/**
	 * Requests count songs starting at startpos from top list topListId. For example, (7, 0, 20)
	 * adds ids=7, ctx_productid, attrs, startpos=0 and count=20 in that order before the URI is
	 * built on the playlist path.
	 */
	public static MusicList getMusicList_TopList(int topListId, int startpos,
			int count) {

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		TopList rev = null;

		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();

			qparams.add(new BasicNameValuePair("ids", String
					.valueOf(topListId)));
			qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
			qparams.add(new BasicNameValuePair("attrs", topListAttrs));
			qparams.add(new BasicNameValuePair("startpos", String
					.valueOf(startpos)));
			qparams
					.add(new BasicNameValuePair("count", String.valueOf(count)));

			URI uri = NetWorkUtil.createUriNotWithSuffix(
					HycsConst.SERVER_URL_TOPLIST, topListPath, qparams);
			Log.d(Tag, "Uri=: " + uri.toString());
			is = NetWorkUtil.getInputStreamFromNet(uri);

			if (is != null) {

				// Aliases must be registered before fromXML so each element name maps to its
				// class; they belong to this local parser and are cleared in finally.
				parser.alias(TopList.xmlName, TopList.class);
				parser.alias(TopList.topListName, Xml_TopList.class);
				parser.alias(TopList.songName, Xml_Song.class);
				parser.alias(TopList.artistName, Xml_Artist.class);
				parser.alias(TopList.albumName, Xml_Album.class);
				parser.alias(TopList.medialistName, Xml_MediaList.class);

				// fromXML returns the root object, which the toplists alias makes a TopList.
				rev = (TopList) parser.fromXML(is);
			}
			if (rev != null){
				return ConvertXmlToModel.convertMusicList(rev.toplist);
			}
			else
				return null;
		} catch (Exception e) {
			// Any failure, such as a network or parse error, surfaces as HycsAppException carrying
			// the caught exception's cause rather than the exception itself.
			throw new HycsAppException("getMusicList_TopList error", e.getCause());
		} finally {
			// Runs on every exit path. The catch around close also absorbs the exception raised
			// when is is still null because the stream was never opened.
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Same flow as getMusicList_TopList, but it targets the category path with categoryAttrs and
	 * unwraps Category.category.
	 */
	public static MusicList getMusicList_Category(int categoryId, int startpos,
			int count) {

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		Category rev = null;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();

			qparams.add(new BasicNameValuePair("ids",
					String.valueOf(categoryId)));
			qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
			qparams.add(new BasicNameValuePair("attrs", categoryAttrs));
			qparams.add(new BasicNameValuePair("startpos", String
					.valueOf(startpos)));
			qparams
					.add(new BasicNameValuePair("count", String.valueOf(count)));

			URI uri = NetWorkUtil.createUriNotWithSuffix(
					HycsConst.SERVER_URL_TOPLIST, categoryPath, qparams);
			Log.d(Tag, "Uri=: " + uri.toString());
			is = NetWorkUtil.getInputStreamFromNet(uri);

			if (is != null) {

				parser.alias(Category.xmlName, Category.class);
				parser.alias(Category.categoryName, Xml_Category.class);
				parser.alias(Category.songName, Xml_Song.class);
				parser.alias(Category.artistName, Xml_Artist.class);
				parser.alias(Category.albumName, Xml_Album.class);
				parser.alias(Category.medialistName, Xml_MediaList.class);

				rev = (Category) parser.fromXML(is);
				is.close();
			}

			if (rev != null){
				return ConvertXmlToModel.convertMusicList(rev.category);
			}
			else
				return null;

		} catch (Exception e) {
			throw new HycsAppException("getMusicList_Category error", e.getCause());
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * @param startpos 搜索结果列表的起始位置
	 * @param count 每次查询条数（如果返回相关歌曲列表，则忽略该参数）
	 */
	public static MusicList getMusicList_Radio(int radioId, int startpos,
			int count) {

		// Fixed request context for the radio service: web server label, source ip, user id and
		// response format are constants here, not taken from the caller.
		String ctx_webserver = "kxt001"; // 前端web服务器标识
		String ctx_sourceip = "203.0.113.4"; // 数据源ip
		String ctx_userid = "11";
		String ctx_format = "xml";

		// These query values are also fixed. With extendsong always 1, every call requests the
		// case the Javadoc describes for ignoring count.
		String minsrcquality = "128"; // 查询结果的最小码率
		String startsongid = "0"; // 起始歌曲id（若设有0，则返回分类第一首）
		String extendsong = "1"; // 是否返回相关歌曲LIST（正常返回为1，否则为0）

		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		Xml_Radio rev = null;

		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();

			// The radio id goes out as id rather than ids, and the radio product id replaces the
			// shared one.
			qparams.add(new BasicNameValuePair("id", String.valueOf(radioId)));
			qparams.add(new BasicNameValuePair("extendsong", extendsong));
			qparams.add(new BasicNameValuePair("startsongid", startsongid));
			qparams.add(new BasicNameValuePair("minsrcquality", minsrcquality));

			qparams.add(new BasicNameValuePair("ctx_productid",
					ctx_productid_radio));
			qparams.add(new BasicNameValuePair("ctx_userid", ctx_userid));
			qparams.add(new BasicNameValuePair("ctx_sourceip", ctx_sourceip));
			qparams.add(new BasicNameValuePair("ctx_webserver", ctx_webserver));

			qparams.add(new BasicNameValuePair("startpos", String
					.valueOf(startpos)));
			qparams
					.add(new BasicNameValuePair("count", String.valueOf(count)));
			qparams.add(new BasicNameValuePair("ctx_format", ctx_format));

			URI uri = NetWorkUtil.createUriNotWithSuffix(
					HycsConst.SERVER_URL_AIME, radioPath, qparams);
			Log.d(Tag, "Uri=: " + uri.toString());
			is = NetWorkUtil.getInputStreamFromNet(uri);

			if (is != null) {

				// song and artistname elements are bound to String, so each becomes a plain text
				// value inside Xml_Related.Xml_Item. The root radio element maps directly to
				// Xml_Radio.
				parser.alias(Radio.xmlName, Xml_Radio.class);
				parser.alias(Radio.relatedName, Xml_Related.class);
				parser.alias(Radio.itemName, Xml_Related.Xml_Item.class);
				parser.alias(Radio.songsName, String.class);
				parser.alias(Radio.artistsName, String.class);

				rev = (Xml_Radio) parser.fromXML(is);
			}

			// The whole Xml_Radio is converted, whereas the other two methods unwrap a field of
			// their root holder.
			if (rev != null)
				return ConvertXmlToModel.convertMusicList(rev);
			else
				return null;

		} catch (Exception e) {
			// Wrapped like the other methods but with an empty message, so the message alone does
			// not show that the radio call failed.
			throw new HycsAppException("", e.getCause());
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

}
