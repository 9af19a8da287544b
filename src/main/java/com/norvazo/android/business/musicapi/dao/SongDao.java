/*
 * Loads song details by id from the toplist server, either one song or a comma-separated batch.
 * Each method sends ids, ctx_productid and the attrs field list, builds the URI with
 * createUriNotWithSuffix, and parses the reply with a new HycsXmlPullParser. The parser's aliases
 * map songs, song, artist, album and medialist onto the MySong, MySongs and Xml_* holders, which
 * then go through ConvertXmlToModel. A null stream or parse result gives null, other failures are
 * rethrown as HycsAppException, and the parser is cleared and the stream closed in finally.
 */
package com.norvazo.android.business.musicapi.dao;

import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.xml.ConvertXmlToModel;
import com.norvazo.android.business.musicapi.xml.Xml_Album;
import com.norvazo.android.business.musicapi.xml.Xml_Artist;
import com.norvazo.android.business.musicapi.xml.Xml_MediaList;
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

/**
 * 歌曲Dao
 *
 */
public class SongDao {

    private static final String Tag = SongDao.class.getSimpleName();

    private static String ctx_productid = String.valueOf(HycsConst.productid);
    /**
     * Product id that getRadioSongById sends; the other two methods send ctx_productid.
     */
    private static String ctx_productid_Radio = String.valueOf(HycsConst.radioProductid);

    private static String path = "song";
    /**
     * Field list sent with every request in this class.
     */
    private static String attrs = "id,title,lyricist,composer,arranger,producer,publishdate,playlength,language,genre,mediaurl,lyricurl,albumpicurl,artistpicurl,globalheat,medialists.mediatype,medialists.bitrate,albums,artists";

    /**
     * 主库获取歌曲
     */
    public static Song getSongById(int songId) {
        HycsXmlPullParser parser = new HycsXmlPullParser();
        InputStream is = null;

        try {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            // A single id goes out as ids, and the reply is parsed against MySong, whose root is
            // songs holding one song.
            qparams.add(new BasicNameValuePair("ids", String.valueOf(songId)));
            qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
            qparams.add(new BasicNameValuePair("attrs", attrs));
            URI uri = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_TOPLIST, path, qparams);
            Log.d(Tag, "Uri=: " + uri.toString());
            is = NetWorkUtil.getInputStreamFromNet(uri);
            MySong rev = null;
            if (is != null) {
                parser.alias(MySong.xmlName, MySong.class);
                parser.alias(MySong.songName, Xml_Song.class);
                parser.alias(MySong.artistName, Xml_Artist.class);
                parser.alias(MySong.albumName, Xml_Album.class);
                parser.alias(MySong.medialistName, Xml_MediaList.class);

                rev = (MySong) parser.fromXML(is);
            }
            if (rev == null) {
                return null;
            }

            return ConvertXmlToModel.convertSong(rev.song);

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
     * Makes the same request and parse as getSongById, except that ctx_productid carries the radio
     * product id.
     */
    public static Song getRadioSongById(int songId) {
        HycsXmlPullParser parser = new HycsXmlPullParser();
        InputStream is = null;

        try {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("ids", String.valueOf(songId)));
            qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid_Radio));
            qparams.add(new BasicNameValuePair("attrs", attrs));
            URI uri = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_TOPLIST, path, qparams);
            Log.d(Tag, "Uri=: " + uri.toString());
            is = NetWorkUtil.getInputStreamFromNet(uri);
            MySong rev = null;
            if (is != null) {
                parser.alias(MySong.xmlName, MySong.class);
                parser.alias(MySong.songName, Xml_Song.class);
                parser.alias(MySong.artistName, Xml_Artist.class);
                parser.alias(MySong.albumName, Xml_Album.class);
                parser.alias(MySong.medialistName, Xml_MediaList.class);

                rev = (MySong) parser.fromXML(is);
            }
            if (rev == null) {
                return null;
            }

            return ConvertXmlToModel.convertSong(rev.song);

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
     * 主库获取多首歌曲
     */
    public static List<Song> getSongByIds(Integer... songIds) {
        HycsXmlPullParser parser = new HycsXmlPullParser();
        InputStream is = null;
        try {
            // A null array, or one with no ids, returns null without making a request.
            if (songIds == null) {
                return null;
            }
            if (songIds.length > 0) {
                List<NameValuePair> qparams = new ArrayList<NameValuePair>();
                String ids = "";
                // Joins the ids with commas. For example, (12, 34, 56) gives "12,34,56", and a
                // null element becomes the text "null" through String.valueOf.
                for (int i = 0; i < songIds.length; i++) {
                    if (i == 0) {
                        ids = String.valueOf(songIds[i]);
                    } else {
                        ids += ("," + String.valueOf(songIds[i]));
                    }
                }
                if (TextUtils.isEmpty(ids)) {
                    return null;
                }
                qparams.add(new BasicNameValuePair("ids", ids));

                qparams.add(new BasicNameValuePair("ctx_productid", ctx_productid));
                qparams.add(new BasicNameValuePair("attrs", attrs));
                URI uri = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_TOPLIST, path, qparams);
                Log.d(Tag, "Uri=: " + uri.toString());
                is = NetWorkUtil.getInputStreamFromNet(uri);
                MySongs rev = null;

                if (is != null) {
                    StringBuffer sb = new StringBuffer();

                    // Reads the whole reply into text so it can be rewritten before parsing. This
                    // InputStreamReader decodes with the platform default charset.
                    BufferedReader iput = new BufferedReader(
                            new InputStreamReader(is));
                    String line = null;
                    int i = 0;
                    boolean needAddTag = false;
                    // wrap the <songs> list in an <addTag> root when it starts on the second line
                    while ((line = iput.readLine()) != null) {

                        // Only the second line is checked. If it opens a songs element, addTag is
                        // inserted before it and closed after the last line, which gives the
                        // parser a root matching MySongs.xmlName. For example, the lines A,
                        // "<songs>", "</songs>" become A, "<addTag><songs>", "</songs>",
                        // "</addTag>". If the second line is anything else, the text is parsed
                        // unchanged.
                        if (i == 1 && line.startsWith("<songs")) {
                            needAddTag = true;
                            sb.append("<addTag>");
                        }
                        // readLine strips line endings, so each line gets a newline back.
                        sb.append(line + "\n");
                        i++;
                    }
                    if (needAddTag) {
                        sb.append("</addTag>");
                    }
                    String xml = sb.toString();

                    parser.alias(MySongs.xmlName, MySongs.class);
                    parser.alias(MySongs.songName, Xml_Song.class);
                    parser.alias(MySongs.artistName, Xml_Artist.class);
                    parser.alias(MySongs.albumName, Xml_Album.class);
                    parser.alias(MySongs.medialistName, Xml_MediaList.class);

                    rev = (MySongs) parser.fromXML(xml);
                    // The stream is closed here and again in finally, where a close error is
                    // ignored.
                    is.close();
                }
                if (rev == null) {
                    return null;
                }

                return ConvertXmlToModel.convertSongs(rev.songs);
            } else {
                return null;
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
     * Holder for the wrapped batch reply. addTag is the root name that getSongByIds inserts, and
     * songs holds the song elements.
     */
    public static class MySongs {
        public static final String xmlName = "addTag";
        public static final String songName = "song";
        public static final String medialistName = "medialist";
        public static final String artistName = "artist";
        public static final String albumName = "album";

        public List<Xml_Song> songs;
    }

    /**
     * Holder for single-id replies, whose root is songs with one song inside.
     */
    public static class MySong {
        public static final String xmlName = "songs";
        public static final String songName = "song";
        public static final String medialistName = "medialist";
        public static final String artistName = "artist";
        public static final String albumName = "album";

        public Xml_Song song;
    }
}
