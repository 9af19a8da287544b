/*
 * Runs two XML queries against the server and converts the parsed Xml_Artist objects to Artist
 * models through ConvertXmlToModel. getArtistByIds requests full artist records by id and reads
 * the response into a string so that a bare list root can be wrapped, as AlbumDao does.
 * getHotArtists requests one page of the artist index and parses the stream directly. Both methods
 * rethrow failures as HycsAppException and clear the parser and close the stream in finally.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.Artist;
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

public class ArtistDao {
	private static final String Tag = ArtistDao.class.getSimpleName();

	private static String ctx_productid=String.valueOf(HycsConst.productid);
	private static String path = "artist";
	/**
	 * Fields requested per artist in the by-id query, including all of the artist's songs and
	 * albums with their titles and names.
	 */
	private static String attrs="id,name,picurl,description,stagename,birthday,globalheat,"
			+"allsongs,allsongs.title,allalbums,allalbums.name";
	/**
	 * Endpoint and field list for the hot artist index; only a total, ids and names are requested.
	 */
	private static String pathHot = "artistindex";
	private static String attrs_hot = "total,id,name";
	
	private static String productId=String.valueOf(HycsConst.productid);
	
	
	/**
	 * Example: ids 5 and 9 are sent as "ids=5,9". Returns null when no ids are given, no stream is
	 * obtained or nothing is parsed.
	 */
	public static List<Artist> getArtistByIds(int... artistIds) {
		HycsXmlPullParser parser = new HycsXmlPullParser();
		InputStream is =null;
		try{
			if(artistIds!=null && artistIds.length>0){
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				
				String ids="";
				for(int i=0;i<artistIds.length;i++){
					if(i==0)
						ids=String.valueOf(artistIds[i]);
					else
						ids=ids+","+artistIds[i];
				}
				
				if(TextUtils.isEmpty(ids))
					return null;			
				qparams.add(new BasicNameValuePair("ids", ids));		
				qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));		
				qparams.add(new BasicNameValuePair("productid", String.valueOf(productId)));		
				qparams.add(new BasicNameValuePair("attrs", attrs));		
				
				URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_TOPLIST, path, qparams);
				Log.d(Tag, "Uri=: " + uri.toString());
				is = NetWorkUtil.getInputStreamFromNet(uri);
				
				Artists rev=null;
				if(is!=null){
					
					
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					
					String line = "";
					int linenum=0;
					boolean needAddTag=false;
					// Wrap a bare <artists> root in a synthetic tag so the parser can map it
					while ((line = br.readLine()) != null) {
						// Only the line at index 1 is tested, so the wrapper opens after the first
						// line; if <artists starts on any other line, the response is parsed
						// unwrapped.
						if(linenum==1 && line.startsWith("<artists")){
							needAddTag=true;
							sb.append("<"+Artists.xmlName+">");
						}
						sb.append(line+"\n");
						linenum++;	
					}	
					if(needAddTag)
						sb.append("</"+Artists.xmlName+">");
						
					String inputString = sb.toString();
					// The wrapper tag maps to Artists, so the parsed artist elements collect in
					// Artists.artists.
					parser.alias(Artists.xmlName, Artists.class);
					parser.alias(Artists.songName, Xml_Song.class);
					parser.alias(Artists.artistName, Xml_Artist.class);
					parser.alias(Artists.albumName, Xml_Album.class);
					
					rev=(Artists) parser.fromXML(inputString);
				}
				if(rev!=null)
					return ConvertXmlToModel.convertArtists(rev.artists);
			}
		}catch (Exception e) {
			// Any exception becomes HycsAppException carrying the caught exception's cause.
			throw new HycsAppException("", e.getCause());
		} finally {
			parser.clear();
			// Close failures, including when no stream was opened, are ignored.
			try{
				is.close();
			}catch(Exception e){}
		}
		return null;
	}
	
    /**
     * Fetches one page of the hot artist index: startpos and count are passed to the server as
     * given, and the region list is fixed. Unlike the by-id query, this one sends ctx_productid
     * but no productid and builds the URI with createUriNotWithSuffix.
     */
    public static List<Artist> getHotArtists(int startpos,int count) {
        HycsXmlPullParser parser = new HycsXmlPullParser();
        InputStream is=null;
        try {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();

            qparams.add(new BasicNameValuePair("region", "2410,2411,2412,2413,2414"));
            qparams.add(new BasicNameValuePair("count", String.valueOf(count)));
            qparams.add(new BasicNameValuePair("startpos", String.valueOf(startpos)));
            qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
            qparams.add(new BasicNameValuePair("attrs", attrs_hot));

            URI uri = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_TOPLIST, pathHot, qparams);
            Log.d(Tag, "Uri=: " + uri.toString());

            is = NetWorkUtil.getInputStreamFromNet(uri);

            HotArtist rev = null;
            if (is != null) {
                parser.alias(HotArtist.xmlName, HotArtist.class);
                parser.alias(HotArtist.artistName, Xml_Artist.class);
                // No wrapper is needed here because the response root artistindex is aliased
                // straight to HotArtist, so the stream is parsed without being read into a string
                // first.
                rev = (HotArtist) parser.fromXML(is);
            }
            if (rev != null) {
                return ConvertXmlToModel.convertArtists(rev.artists);
            }
        } catch (Exception e) {
            // Failures are wrapped the same way as in getArtistByIds, and the finally block below
            // performs the same cleanup.
            throw new HycsAppException("", e.getCause());
        } finally {
            parser.clear();
            try{
            	 is.close();
            }catch(Exception e){}
        }
        return null;
    }
	
	/**
	 * Parse target for the wrapped by-id response; xmlName must equal the wrapper tag written
	 * around the list.
	 */
	public static class Artists {
		public static final String xmlName = "addTag";
		public static final String songName = "song";
		public static final String artistName = "artist";
		public static final String albumName = "album";
		
		public List<Xml_Artist> artists;
	}
	
    /**
     * Parse target for the artistindex root. total and fetchtotal are kept as strings, and only
     * the artists list is passed on to the conversion.
     */
    public static class HotArtist {
        public static final String xmlName = "artistindex";
        public static final String artistName = "artist";
        
        public String total;
        public String fetchtotal;
        public List<Xml_Artist> artists;
    }
}
