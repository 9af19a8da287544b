/*
 * Parses XML responses from an InputStream with Android's pull parser, decoding as UTF-8. Each
 * method walks events until END_DOCUMENT, acts only on START_TAG events with known names, and
 * reads element text with nextText. nextText leaves the parser on the matching END_TAG before
 * next() continues. Results are created before the try block, so a parse or read error is printed
 * and the data gathered so far is returned instead of thrown. None of the methods closes the
 * stream.
 */
package com.norvazo.android.util;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml工具类
 * */
public class XMLUtil
{
    /**
     * 解析请求xml响应结果
     * @param is
     * @return Map<String, String>
     * */
    public static Map<String, String> parseConfigResponse(InputStream is)
    {
        // 创建一个xml解析器
        XmlPullParser parser = Xml.newPullParser();
        // Keys are the tag names. A tag seen twice keeps its last text, and a tag that never
        // appears is absent, so get returns null for it.
        Map<String, String> map = new HashMap<String, String>();
        try
        {
            parser.setInput(is, "UTF-8");// 设置解析的数据源
            int type = parser.getEventType();
            // Logs the bytes available before parsing and the first event type, which is
            // START_DOCUMENT for a freshly set parser.
            Log.d("dddd", is.available()+" "+type);
            while (type != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Only these fourteen names are stored; other elements, including their
                        // parents, are passed over without reading text. nextText gives "" for an
                        // empty element and throws if the element has child elements, which ends
                        // parsing with the map filled so far.
                        if ("requestip".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("isstat".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("statserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("musicserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("loginserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("userlistserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("imgserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("mediaserver".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("statusfollow".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("loginlogtime".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("pveverytime".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("songchosen".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("versionid".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        else if ("changetitle".equals(tag))
                        {
                            map.put(tag, parser.nextText());

                            Log.d("eeee", tag + " = " + map.get(tag));
                        }
                        break;
                }
                // Also runs after nextText; because the parser then sits on the END_TAG, next()
                // moves past the element instead of reading it again.
                type = parser.next();
            }
            return map;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the text of the first serino element as soon as it is found, ignoring later ones.
     * Returns null when there is none or when parsing fails before reaching it.
     */
    public static String parseSerinoResponse(InputStream is)
    {
        // 创建一个xml解析器
        XmlPullParser parser = Xml.newPullParser();
        String serino = null;
        try
        {
            parser.setInput(is, "UTF-8");// 设置解析的数据源
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    // This case has no break, but as the only label it simply leaves the switch.
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("serino".equals(tag))
                        {
                            serino = parser.nextText();
                            return serino;
                        }
                }
                type = parser.next();
            }
            return serino;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return serino;
    }

    /**
     * Collects the playnow and playlistnum texts keyed by tag name. Only XmlPullParserException
     * and IOException are caught here, so any other exception reaches the caller.
     */
    public static Map<String, String> parsePlaylistInfoResponse(InputStream is)
    {
        Map<String, String> map = new HashMap<String, String>();
        // 创建一个xml解析器
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(is, "UTF-8");// 设置解析的数据源
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("playnow".equals(tag))
                        {
                            map.put(tag, parser.nextText());
                        }
                        else if ("playlistnum".equals(tag))
                        {
                            map.put(tag, parser.nextText());
                        }
                        break;
                }
                type = parser.next();
            }
            return map;
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return map;
    }

    /** 解析广告的地址资源 */
    public static List<String> parseAdvpicsAdddress(InputStream is)
    {
        // 创建一个xml解析器
        XmlPullParser parser = Xml.newPullParser();
        // Each pic element adds one entry in document order, whatever its parent, with duplicates
        // kept; an empty pic adds an empty string.
        List<String> addresses = new ArrayList<String>();
        try
        {
            parser.setInput(is, "UTF-8");// 设置解析的数据源
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("pic".equals(tag))
                        {
                            addresses.add(parser.nextText());
                        }
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return addresses;
    }
}
