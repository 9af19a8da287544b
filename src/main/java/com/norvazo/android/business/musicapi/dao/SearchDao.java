/*
 * Runs song and lyric searches against the search server and maps the XML searchresponse into app
 * models. Both methods send the same path and product parameters, register element-name aliases on
 * a new HycsXmlPullParser, parse the stream, and hand the parsed Xml_* objects to
 * ConvertXmlToModel. A null stream or parse result yields null rather than an exception. Any
 * thrown exception is rewrapped as HycsAppException, and the parser is cleared and the stream
 * closed in finally.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.model.MLyric;
import com.norvazo.android.business.musicapi.xml.ConvertXmlToModel;
import com.norvazo.android.business.musicapi.xml.Xml_Album;
import com.norvazo.android.business.musicapi.xml.Xml_Artist;
import com.norvazo.android.business.musicapi.xml.Xml_Lyric;
import com.norvazo.android.business.musicapi.xml.Xml_MediaList;
import com.norvazo.android.business.musicapi.xml.Xml_Searchresponse;
import com.norvazo.android.business.musicapi.xml.Xml_Song;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索
 *
 */
public class SearchDao {

	private static final String Tag = SearchDao.class.getSimpleName();
	
	private static String ctx_productid=String.valueOf(HycsConst.productid);
	
	private static String path="song";
	private static String lyricPath="lyric";
	/**
	 * Field list that songSearch requests; lyricSearch does not send it.
	 */
	private static String attrs="id,title,globalheat,artists,lyricurl,mediaurl,playlength,albums,medialists.mediatype,medialists.bitrate,albumpicurl,artistpicurl";
	private static String productId=String.valueOf(HycsConst.productid);


	
	/**
	 * Searches songs by keyword one page at a time, using pagenum and numberPage. The returned
	 * MusicList is named after the keyword. Its total comes from the reply's resultnum, while its
	 * songs are only those contained in this reply.
	 */
	public static MusicList songSearch(String keyword,int pagenum,int numberPage,int searchPosition,int musicDb) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("keyword", keyword));
			qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
			qparams.add(new BasicNameValuePair("pagenum", String.valueOf(pagenum)));
			qparams.add(new BasicNameValuePair("numperpage", String.valueOf(numberPage)));
			qparams.add(new BasicNameValuePair("searchPosition", String.valueOf(searchPosition)));
			qparams.add(new BasicNameValuePair("musicdb", String.valueOf(musicDb)));
			qparams.add(new BasicNameValuePair("attrs", attrs));
			qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_SEARCH,path, qparams);
			Log.d(Tag, "Uri=: " + uri.toString());
			is = NetWorkUtil.getInputStreamFromNet(uri);
			Xml_Searchresponse  rev = null;
			// A null stream leaves rev null, so the method returns null instead of throwing.
			if(is!=null){
				 parser.alias(xmlName, Xml_Searchresponse.class);
				 parser.alias(artistName, Xml_Artist.class);
				 parser.alias(albumName, Xml_Album.class);
				 parser.alias(songName, Xml_Song.class);
				 parser.alias(lyricName, Xml_Lyric.class);
				 parser.alias(medialistName, Xml_MediaList.class);
				 rev = (Xml_Searchresponse) parser.fromXML(is);
			}
			if (rev == null) {
				return null;
			}
			MusicList music = new MusicList();
			music.setName(keyword);
			music.setTotal(rev.resultnum);
			music.setSongs(ConvertXmlToModel.convertSongs(rev.songs));
			return music;
			
		} catch (Exception e) {
			throw new HycsAppException("", e);
		} finally {
			parser.clear();
			try {
				// The stream is closed on every path, and a close error is ignored.
				is.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/**
	 * Searches lyrics by any mix of artist, album, title and file name. Each is sent only when
	 * non-empty, so passing all four as null or empty sends just the paging and product
	 * parameters. It returns null when the reply has no lyric elements.
	 */
	public static List<MLyric> lyricSearch(int pagenum,int numberPage,int musicDb,String artist,String album,String title,String file) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			
			qparams.add(new BasicNameValuePair("ctx_productid",ctx_productid));
			qparams.add(new BasicNameValuePair("pagenum", String.valueOf(pagenum)));
			qparams.add(new BasicNameValuePair("numperpage", String.valueOf(numberPage)));
			qparams.add(new BasicNameValuePair("musicdb", String.valueOf(musicDb)));
			qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));
			
			if(!TextUtils.isEmpty(artist))
				qparams.add(new BasicNameValuePair("artist", artist));
			if(!TextUtils.isEmpty(album))
				qparams.add(new BasicNameValuePair("album", album));
			if(!TextUtils.isEmpty(title))
				qparams.add(new BasicNameValuePair("title", title));
			if(!TextUtils.isEmpty(file))
				qparams.add(new BasicNameValuePair("file", file));
			
			URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_SEARCH,path, qparams);
			Log.d(Tag, "Uri=: " + uri.toString());
			is = NetWorkUtil.getInputStreamFromNet(uri);
			Xml_Searchresponse  rev = null;
			if(is!=null){
				 parser.alias(xmlName, Xml_Searchresponse.class);
				 parser.alias(artistName, Xml_Artist.class);
				 parser.alias(albumName, Xml_Album.class);
				 parser.alias(songName, Xml_Song.class);
				 parser.alias(lyricName, Xml_Lyric.class);
				 rev = (Xml_Searchresponse) parser.fromXML(is);
				
			}
			if (rev == null||rev.lyrics==null||rev.lyrics.size() <= 0) {
				return null;
			} else {
				
				List<Xml_Lyric> xmls = rev.lyrics;
				
				List<MLyric> lyrics = new ArrayList<MLyric>();
				for (Xml_Lyric xml : xmls) {
					MLyric lyric = ConvertXmlToModel.convertLyric(xml);
					// Every lyric gets the reply's resultnum as its total. A null result from
					// convertLyric is still added, so the list can hold nulls.
					if (lyric != null) lyric.total = rev.resultnum;
					lyrics.add(lyric);
				}
				return lyrics;
			}
		} catch (Exception e) {
			throw new HycsAppException("", e);
		} finally {
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Element names that both searches map to classes through their alias calls; searchresponse is
	 * the root.
	 */
	public static final String xmlName = "searchresponse";
	public static final String lyricName = "lyric";
	public static final String songName = "song";
	public static final String medialistName = "medialist";
	public static final String artistName = "artist";
	public static final String albumName = "album";

}
