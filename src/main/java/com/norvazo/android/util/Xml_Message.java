/*
 * Serializable holder for a message's showtype, showtime, titile and content; toString passes this
 * class and instance to HYCSUtil.ConvertClassToString.
 */
package com.norvazo.android.util;

import java.io.Serializable;

public class Xml_Message implements Serializable
{
    // <showtype>2</showtype>
    // <showtime>10</showtime>
    // <titile></titile>
    // <content>
    public String showtype;
    public int    showtime;
    public String titile;
    public String content;

    @Override
    public String toString()
    {
        return HYCSUtil.ConvertClassToString(Xml_Message.class, this);
    }
}
