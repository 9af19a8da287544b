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
        Map<String, String> map = new HashMap<String, String>();
        try
        {
            // Input is decoded as UTF-8.
            parser.setInput(is, "UTF-8");// 设置解析的数据源
            int type = parser.getEventType();
            Log.d("dddd", is.available()+" "+type);
            // Only the element names checked below are stored. Any other element is ignored,
            // whatever its depth.
            while (type != XmlPullParser.END_DOCUMENT)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("requestip".equals(tag))
                        {
                            String name = tag;
                            // nextText needs a text-only element and leaves the parser on its end
                            // tag. A repeated element overwrites the earlier value.
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("isstat".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("statserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("musicserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("loginserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("userlistserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("imgserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("mediaserver".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("statusfollow".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("loginlogtime".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("pveverytime".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("songchosen".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("versionid".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        else if ("changetitle".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());

                            Log.d("eeee", name + " = " + map.get(name));
                        }
                        break;
                }
                type = parser.next();
            }
            // On any exception the map is still returned, holding whatever keys were parsed before
            // the failure.
            return map;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the text of the first serino element and stops reading there. Returns null if there
     * is none or parsing fails.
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
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("serino".equals(tag))
                        {
                            serino = parser.nextText();
                            // Returning here leaves the rest of the stream unread.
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
     * Collects the playnow and playlistnum values. A later duplicate replaces an earlier one.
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
                            String name = tag;
                            map.put(name, parser.nextText());
                        }
                        else if ("playlistnum".equals(tag))
                        {
                            String name = tag;
                            map.put(name, parser.nextText());
                        }
                        break;
                }
                type = parser.next();
            }
            // Only XmlPullParserException and IOException are caught here. Any other exception
            // reaches the caller, unlike the other parsers in this class.
            return map;
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // After a caught error, the map holds the entries parsed so far.
        return map;
    }

    /** 解析广告的地址资源 */
    public static List<String> parseAdvpicsAdddress(InputStream is)
    {
        // 创建一个xml解析器
        XmlPullParser parser = Xml.newPullParser();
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
