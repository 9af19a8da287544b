/*
 * Fetches albums by id from the server's album endpoint as XML. It maps the XML onto Xml_Album
 * objects with an alias-configured pull parser and converts them to Album models through
 * ConvertXmlToModel. The response is read into a string first so that a bare list root can be
 * wrapped before parsing. Any failure is rethrown as HycsAppException, and the parser is cleared
 * and the stream closed whether or not the call succeeds.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.Album;
import com.norvazo.android.business.musicapi.xml.ConvertXmlToModel;
import com.norvazo.android.business.musicapi.xml.Xml_Album;
import com.norvazo.android.business.musicapi.xml.Xml_Artist;
import com.norvazo.android.business.musicapi.xml.Xml_Song;
import com.norvazo.android.exception.HycsAppException;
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

public class AlbumDao {
	private static final String Tag = AlbumDao.class.getSimpleName();

	private static String ctx_productid = String.valueOf(HycsConst.productid);
	private static String productId = String.valueOf(HycsConst.productid);
	private static String path = "album";
	/**
	 * Fields the server is asked to include for each album, including its artists and song titles.
	 */
	private static String attrs = "id,name,description,type,picurl,artists.id,artists.name,songs,songs.title," + "language,companyname";


	/**
	 * Example: ids 3 and 7 are sent as "ids=3,7". Returns null when no ids are given, no stream is
	 * obtained or nothing is parsed.
	 */
	public static List<Album> getAlbumByIds(int... albumIds) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is = null;
		try {

			if (albumIds != null && albumIds.length > 0) {

				List<NameValuePair> qparams = new ArrayList<NameValuePair>();

				String ids = "";
				for (int i = 0; i < albumIds.length; i++) {
					if (i == 0) {
						ids = String.valueOf(albumIds[i]);
					} else {
						ids = ids + "," + albumIds[i];
					}
				}

				if (TextUtils.isEmpty(ids)) {
					return null;
				}
				qparams.add(new BasicNameValuePair("ids", ids));
				qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
				qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));
				qparams.add(new BasicNameValuePair("attrs", attrs));

				URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_TOPLIST, path, qparams);
				Log.d(Tag, "Uri=: " + uri.toString());
				is = NetWorkUtil.getInputStreamFromNet(uri);
				Albums rev = null;
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();

					String line = "";
					int linenum = 0;
					boolean needAddTag = false;
					// Wrap a bare <albums> root in a synthetic tag so the parser can map it
					while ((line = br.readLine()) != null) {
						// Only the line at index 1 is tested, so the wrapper opens after the first
						// line; if <albums starts on any other line, the response is parsed
						// unwrapped.
						if (linenum == 1 && line.startsWith("<albums")) {
							needAddTag = true;
							sb.append("<" + Albums.xmlName + ">");
						}
						sb.append(line + "\n");
						linenum++;
					}
					if (needAddTag)
						sb.append("</" + Albums.xmlName + ">");

					String inputString = sb.toString();
					// These aliases map the wrapper tag to Albums and each song, artist and album
					// element to its Xml class, so the parsed albums end up in Albums.albums.
					parser.alias(Albums.xmlName, Albums.class);
					parser.alias(Albums.songName, Xml_Song.class);
					parser.alias(Albums.artistName, Xml_Artist.class);
					parser.alias(Albums.albumName, Xml_Album.class);

					rev = (Albums) parser.fromXML(inputString);
				}
				if (rev != null) {
					return ConvertXmlToModel.convertAlbums(rev.albums);
				}
			}
		} catch (Exception e) {
			// Every exception, including network and parse errors, leaves this method as
			// HycsAppException carrying the caught exception's cause.
			throw new HycsAppException("", e.getCause());
		} finally {
			// Any exception from closing the stream, including when no stream was opened, is
			// swallowed so that cleanup cannot replace the method's own result or exception.
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Parse target for the wrapped response; xmlName must equal the wrapper tag written around the
	 * list, or the root will not map to this class.
	 */
	public static class Albums {
		public static final String xmlName = "addTag";
		public static final String songName = "song";
		public static final String artistName = "artist";
		public static final String albumName = "album";

		public List<Xml_Album> albums;
	}
}
